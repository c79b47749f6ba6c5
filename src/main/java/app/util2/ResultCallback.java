package app.util2;

import app.quiz.ApiError;
import app.recommend.SchoolCatalog;

/**
 * What DataManager hands back: a school catalogue that was fetched, or the dictionary store once it is loaded.
 */
public interface ResultCallback<T extends SchoolCatalog> {
    /**
     * The type bound limits T to SchoolCatalog and its subtypes.
     */
    void onSuccess(T catalog);

    void onError(ApiError repository);
}
