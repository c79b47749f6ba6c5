/*
 * Shows a lecture file's extension and size and lets the user save a copy of it. The save button
 * starts a create-document request with code 83, and createView registers onDocumentPicked with
 * the host under that same code. The chosen Uri therefore comes back there, and copyStreamTo
 * writes the entry's stream into it. createView must run before bind, which fills its labels, and
 * an entry must be bound before a save.
 */
package app.tutor;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvotro.nicev.NiceRoundLabel;
import com.zenvotro.nicev.RoundButton;
import com.gallatec.qualera.R;

import app.subscription.LectureEntry;

import java.io.InputStream;
import java.io.OutputStream;

public class MaterialDownloadPanel extends ViewPanel
{
    LectureEntry entry;
    RoundButton saveButton;
    NiceRoundLabel extensionLabel, sizeLabel;


    public MaterialDownloadPanel(LectureHost host) {
        super(host);
    }

    private void copyStreamTo(Uri destUri) {
        try (InputStream in = entry.openStream();
             OutputStream out = host.getActivity().getContentResolver().openOutputStream(destUri)) {
            // Copies in 1024-byte chunks until read returns -1, then reports progress 100 to the
            // host.
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, bytesRead);
            }
            host.setLectureProgress(100);
        }
        catch (Exception ex) {
            // save failures are ignored
        }
    }

    private void launchSaveDocument() {
        // Spaces become underscores and the extension is appended, so a title "Week 1 Notes"
        // becomes Week_1_Notes followed by FileExtension.
        String filename=entry.title.replace(" ","_")+entry.fileAttribute.FileExtension;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_TITLE,filename);
        host.getActivity().startActivityForResult(intent,83);
    }

    private void onDocumentPicked(Uri destUri) {
        copyStreamTo( destUri);
    }



    @Override
    public View createView() {

        View view= LayoutInflater.from(host.getContext()).inflate(R.layout.lecture_generic_material_viewer,null);
        this.saveButton=view.findViewById(R.id.save_button);
        this.extensionLabel=view.findViewById(R.id.file_extension_view);
        this.sizeLabel=view.findViewById(R.id.file_size_view);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {launchSaveDocument();}
        });
        // receives the document chosen for the save request
        host.pickDocument((uri)-> onDocumentPicked(uri),83);
        return view;
    }

    @Override
    public void release() {

    }

    @Override
    public void bind(LectureEntry entry) {
        this.entry=entry;
        extensionLabel.setText("   File Extension: "+entry.fileAttribute.FileExtension+"   ");
        //update file size
        long rawSize=entry.fileAttribute.FileSize;
        String unit="B";
        String fileSize=""+rawSize;
        // Above 1000000 bytes the size is shown in MB (divided by 2^20), so 1500000 gives 1.43MB.
        // Above 1024 it is shown in KB (divided by 1024), so 2048 gives 2.0KB and exactly 1000000
        // gives 976.6KB. Otherwise it is shown in plain bytes.
        if(rawSize>1000000L) {
            unit="MB";
            fileSize= String.format("%.2f",((double)rawSize)/Math.pow(2,20));

        }
        else if (rawSize>1024){
            unit="KB";
            fileSize= String.format("%.1f",((double)rawSize)/Math.pow(2,10));
        }
        sizeLabel.setText("   File Size: "+fileSize+unit);
        this.host.setLectureProgress(100);
    }
}
