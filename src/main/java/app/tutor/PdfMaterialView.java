/*
 * Shows a PDF lecture entry. bind fetches the file and caches it in a background task, then opens
 * it and restores the saved reading position. Each page change writes the page number, the
 * furthest page viewed and a percentage to the lecture controller and the host.
 */
package app.tutor;

import android.view.LayoutInflater;
import android.view.View;

import com.zenvotro.nicev.NicePdfViewer;
import com.gallatec.qualera.R;

import app.subscription.LectureEntry;
import app.util2.AssetUtils;
import app.util2.AsyncRunner;

import java.io.File;

public class PdfMaterialView extends ViewPanel {

    public PdfMaterialView(LectureHost host){
	super(host);
    }
    NicePdfViewer pdfViewer;

    private void openFile(File file) {
	if (file != null) {
	    pdfViewer.loadPdf(file.getAbsolutePath());
	    ProgressData item = _host.getLectureController().getCurrentProgress();
	    // A saved page of 0 means a first open, so page 1 is recorded and progress is reported;
	    // with 20 pages that is 1*100/20 = 5.
	    if (item.pageNumber == 0) {
		item.pageNumber = 1;
		_host.getLectureController().setProgress(item);
		item.pageViewCount = Math.max(item.pageViewCount, item.pageNumber);
		_host.setLectureProgress((item.pageNumber * 100 / pdfViewer.getPageCount()));
	    }
	    else if (item.pageNumber>1) {
		// Scrolls to the zero-based index two below the saved page number, so a saved page 5
		// scrolls to index 3, the page just before it.
		pdfViewer.scrollToPage(Math.max(0, item.pageNumber - 2));
	    }
	}
    }

    @Override
    public View createView() {
	pdfViewer = (NicePdfViewer) LayoutInflater.from(_host.getContext()).inflate(R.layout.lecture_pdf_material_viewer, null);
	pdfViewer.setOnPageChangedEvent(new Runnable() {
	    @Override
	    public void run() {
		int pageNumber = pdfViewer.getLastVisiblePage() + 1;
		// Integer percent of the last visible page: index 9 in a 40-page document is page 10,
		// giving 25.
		int progressLevel = pageNumber * 100 / pdfViewer.getPageCount();
		ProgressData item = _host.getLectureController().getCurrentProgress();
		item.pageNumber = pageNumber;
		item.pageViewCount = Math.max(item.pageViewCount, pageNumber);
		_host.getLectureController().setProgress(item);
		_host.setLectureProgress(progressLevel);
	    }
	});
	return pdfViewer;
    }

    @Override
    public void release() {
	pdfViewer.closeRenderer();
    }

    LectureEntry material;
    @Override
    public void bind(LectureEntry entry) {
	material = entry;
	// A one-element array lets the background step hand the file to onComplete from inside the
	// anonymous callback.
	File[] files = {null};
	new AsyncRunner(new AsyncRunner.TaskCallback() {

	    @Override
	    public void onBefore() {

	    }

	    @Override
	    public void onComplete() {
		openFile(files[0]);
	    }

	    @Override
	    public void onBackground() {
		files[0] = entry.getFile();
		AssetUtils.cacheFile(entry.fileAttribute.Filename);
	    }
	}).execute();
    }
}
