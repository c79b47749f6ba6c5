/*
 * Receives the product details loaded by a query, or an error message.
 */
package billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface ProductsCallback {

    void onProductsLoaded(List<ProductDetails> list);

    void onError(String message);
}
