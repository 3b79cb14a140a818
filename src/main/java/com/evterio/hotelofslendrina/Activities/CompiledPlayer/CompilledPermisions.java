/*
 * Loads the compiled project and hands off to CompiledPlayer, finishing itself. onCreate calls
 * openCompiledPlayer directly. askPermisions asks for WRITE_EXTERNAL_STORAGE through Dexter and
 * opens the player once it is granted. On denial it shows an error dialog whose confirm button
 * dismisses it and asks again.
 */
package com.evterio.hotelofslendrina.Activities.CompiledPlayer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.evterio.hotelofslendrina.Core.Core;
import com.evterio.hotelofslendrina.R;

public class CompilledPermisions extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compilled_permisions);
        // No permission is requested on this path; the player opens immediately.
        openCompiledPlayer();

    }
    private void askPermisions(Context context) {

        Dexter.withContext(context).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(
                        new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                openCompiledPlayer();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // A new dialog is built for each denial, so repeated denials show
                                // one dialog per attempt, each holding the same context.
                                final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                                dialog.setTitleText("Ops!")
                                        .setContentText("We can't write external storage")
                                        .setConfirmText("Try again")
                                        .setConfirmClickListener(
                                                new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        dialog.dismissWithAnimation();
                                                        // Asking again from the confirm button restarts the
                                                        // whole Dexter request, so granting at any later
                                                        // attempt still reaches openCompiledPlayer.
                                                        askPermisions(context);
                                                    }
                                                }
                                        ).show();

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // The request continues without showing any explanation, so the
                                // system prompt appears again directly.
                                token.continuePermissionRequest();
                            }
                        }
                ).check();
    }
    public void openCompiledPlayer(){
        // The project must be loaded before CompiledPlayer starts, because its onCreate exits the
        // process when the loaded project name is empty.
        Core.projectController.LoadCompiled();
        Intent intent = new Intent(this, CompiledPlayer.class);
        startActivity(intent);
        this.finish();
    }
}
