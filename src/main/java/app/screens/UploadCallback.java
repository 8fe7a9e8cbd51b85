/*
 * Finishes an upload of receipt files for ReceiptsFolderDetailsFragment. Both start and onBatch
 * clear the owner's syncTaskHelper and dismiss its progress dialog. onBatch stops at the first
 * response that failed or carries an error. Without one, it shares the files' URIs unless the
 * activity is paused; otherwise it shows an error message.
 */
package app.screens;

import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

import app.camera.ReceiptFiles;
import app.net.Response;
import app.net.ResultHandler;
import pl.elnezo.tapon.mobile.MainActivity;
import pl.elnezo.tapon.mobile.R;

public class UploadCallback extends ResultHandler {
    public final ReceiptsFolderDetailsFragment owner;
    public final ArrayList files;

    public UploadCallback(ReceiptsFolderDetailsFragment owner, BaseLocationFragment fragment, ArrayList files) {
        super(fragment, 1);
        this.owner = owner;
        this.files = files;
    }

    @Override
    public void start() {
        owner.syncTaskHelper=null;
        if(owner.progressDialog !=null){
            owner.progressDialog.dismiss();
            owner.progressDialog =null;
        }
    }

    @Override
    public void onBatch(ArrayList<Response> results) {
        owner.syncTaskHelper=null;
        if(owner.progressDialog !=null){
            owner.progressDialog.dismiss();
            owner.progressDialog =null;
        }

        Exception error=null;
        for(int i = 0; i< results.size(); i++){
            Response result= results.get(i);
            // A failed response that carries no error is turned into an IOException, so it is
            // reported as a lost connection.
            if(!result.success || result.error!=null){
                error=result.error!=null ? result.error : new IOException();
                break;
            }
        }

        if(error==null) {
            if(!owner.getMainActivity().paused) {
                ArrayList<Uri> fileUris = ReceiptFiles.getReceiptUris(owner.getMainActivity(), files, false);
                owner.shareFiles(fileUris);
            }
        }else{
            MainActivity activity=owner.getMainActivity();
            String message;
            int navBarFlags;
            // An IOException shows the connection_lost text, while any other error shows its own
            // message, each with its own flag value for showMessage.
            if(error instanceof IOException){
                message=owner.getString(R.string.connection_lost);
                navBarFlags=4097;
            }else {
                message=error.getMessage();
                navBarFlags = 34816;
            }
            activity.showMessage(message,navBarFlags,true);
        }
    }
}
