/*
 * Displays a text, image or HTML lecture file in a zoomable WebView, and reports the lecture as
 * fully viewed once its content is loaded.
 */
package app.tutor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.gallatec.qualera.R;
import com.qualera.cqu.LectureFileAttribute;

import java.io.InputStream;

import app.subscription.LectureEntry;
import app.util2.BitmapUtils;
import app.util2.HtmlPageBuilder;
import app.util2.PathUtils;

public class WebMaterialPage extends ViewPanel {

	public WebMaterialPage(LectureHost viewer) {
		super(viewer);
	}

	WebView webView;
	
	/**
	 * Enables JavaScript, file access and zoom for the loaded pages. bind uses webView, so this
	 * must run first.
	 */
	@Override
	public View createView() {
		Context context = host.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.lecture_web_material_viewer, null);
		webView = view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDisplayZoomControls(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		return view;
	}

	@Override
	public void release() {
		
	}

	LectureEntry material;
	
	@Override
	public void bind(LectureEntry entry) {
		material = entry;
		LectureFileAttribute a = entry.fileAttribute;
		
		String html;
		
		// Text keeps its line breaks by turning them into <br> before it is wrapped in a page.
		if (a.IsText()) {
			html = entry.getText().replace("\r\n", "<br>").replace("\n", "<br>");
			html = HtmlPageBuilder.wrapHtml(html);
			
			PathUtils.loadHtml(webView, html);
			host.setLectureProgress(100);
		}
		else if (a.IsImage()) {
			// If opening, decoding or encoding the image throws, nothing is loaded and the
			// progress stays unset.
			try {
				InputStream stream = entry.openStream();
				
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				
				// embed the image as a data URI
				String imgsrc = BitmapUtils.toDataUri(bitmap, true);
				html = "<img style=\"width:100%;\" alt=\"Image\" src=\"" + imgsrc + "\">";
				html = HtmlPageBuilder.wrapHtml(html);

				PathUtils.loadHtml(webView, html);
				host.setLectureProgress(100);
			}
			catch (Exception ex) {
			}
		}
		else if (a.IsHTML()) {
			// HTML files are loaded as they are, without wrapping. Types other than text, image
			// and HTML leave both the view and the progress unchanged.
			PathUtils.loadHtml(webView, entry.getText());
			host.setLectureProgress(100);
		}
	}
}
