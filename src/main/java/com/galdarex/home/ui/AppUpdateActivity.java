/*
 * Screen that offers an app update described by intent extras: the update text, a force flag, the
 * download URL and the version. The update button first checks storage permission; when permission
 * has to be requested, onRequestPermissionsResult resumes the same path. DownloadLatestVersion
 * then either opens the installer for an APK already in the Downloads folder or queues it with
 * DownloadManager. A receiver registered for download completion opens the installer, unregisters
 * itself and closes the screen. Skip closes only this screen, while Back closes the whole task.
 */
package com.galdarex.home.ui;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.galdarex.home.R;

import java.io.File;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AppUpdateActivity extends AppCompatActivity {

    private TextView txtSkip, txtDescription, txtwait;
    private Button btnupdate;
    private Toolbar toolbar;
    private MaterialProgressBar progressbar;
    /**
     * install_url and Version_code are filled from extras in onCreate and read later by the click
     * and permission paths.
     */
    private String install_url, Version_code;

    /**
     * The file name is the fixed prefix plus Version_code, so version "25" gives a file ending in
     * "25.apk" in the public Downloads folder, and each version has its own file.
     */
    private void DownloadLatestVersion(final AppCompatActivity context, String url) {
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        final String fileName = "tvtap"+Version_code+".apk";
        destination += fileName;
        final Uri uri = Uri.parse("file://" + destination);

        //Install the update file directly if it was already downloaded
        final File file = new File(destination);
        // A file left by an earlier download of the same version is installed at once, with no new
        // download.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(AppUpdateActivity.this, "com.galdarex.home.provider", file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            // Starts the installer through the activity passed in, not through this.
            context.startActivity(intent);

        } else {

            //set downloadmanager
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription("Downloading latest version");
            request.setTitle("tvtap");

            //set destination
            request.setDestinationUri(uri);
            // get download service and enqueue file
            final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The download runs in the system service; this screen learns of completion only
            // through the broadcast registered below.
            manager.enqueue(request);

            //set BroadcastReceiver to install app when .apk is downloaded
            BroadcastReceiver onComplete = new BroadcastReceiver() {
                public void onReceive(Context ctxt, Intent intent) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkUri = FileProvider.getUriForFile(AppUpdateActivity.this, "com.galdarex.home.provider", file);
                        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        install.setDataAndType(uri, "application/vnd.android.package-archive");
                    }
                    context.startActivity(install);
                    context.unregisterReceiver(this);
                    context.finish();
                }
            };
            //register receiver for when .apk download is compete
            context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Returns true below API 23, where the permission is granted at install, or when it is already
     * granted. Otherwise it requests it with request code 1 and returns false, so the caller does
     * nothing yet and the download resumes in onRequestPermissionsResult.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG","Permission is granted");
                return true;
            } else {

                Log.v("TAG","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG","Permission is granted");
            return true;
        }
    }

    /**
     * Yes calls finishAffinity, which closes this and every activity below it in the task, not
     * just this screen.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to exit downloading?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.finishAffinity(AppUpdateActivity.this);
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_app_update);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        txtSkip = findViewById(R.id.txtskip);
        txtDescription = findViewById(R.id.txtdescription);
        txtwait = findViewById(R.id.wait);
        btnupdate = findViewById(R.id.update);
        progressbar = findViewById(R.id.progress_bar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // All four extras are read once here, and the later handlers depend on them.
        String force_install = getIntent().getStringExtra("force_install");
        String update_description = getIntent().getStringExtra("update_description");
        install_url = getIntent().getStringExtra("install_url");
        Version_code = getIntent().getStringExtra("version");
        // With force_install "1", Skip is hidden, so the only ways on are Update or leaving the
        // app through Back.
        if(force_install.equals("1"))
        {
            txtSkip.setVisibility(View.GONE);
        }
        String str = update_description;
        // Semicolons in the description act as line breaks: "Fixes;New channels" shows as two
        // lines.
        String replaced = str.replaceAll(";", "\n");
        txtDescription.setText(replaced);
        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike Back, Yes here finishes only this activity, so the screen beneath comes
                // back.
                new AlertDialog.Builder(AppUpdateActivity.this)
                        .setMessage("Are you sure you want to exit downloading?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                AppUpdateActivity.this.finish();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

            }
        });
        btnupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the button is hidden and the progress views shown before the download
                // starts, so it cannot be pressed again.
                if (isStoragePermissionGranted()) {
                    progressbar.setVisibility(View.VISIBLE);
                    txtwait.setVisibility(View.VISIBLE);
                    btnupdate.setVisibility(View.GONE);
                    DownloadLatestVersion(AppUpdateActivity.this, install_url);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, because only one permission is requested; on grant it
        // repeats the button's steps.
        if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            Log.v("TAG","Permission: "+permissions[0]+ "was "+grantResults[0]);
            progressbar.setVisibility(View.VISIBLE);
            txtwait.setVisibility(View.VISIBLE);
            btnupdate.setVisibility(View.GONE);
            DownloadLatestVersion(AppUpdateActivity.this, install_url);
        }
    }
}
