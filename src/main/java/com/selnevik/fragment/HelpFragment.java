/*
 * Offers five help manuals as PDFs. Tapping a row opens the cached copy from pdfDir in an external
 * viewer, or first downloads it while a progress dialog is shown. Each tap sets the manual field
 * and the File field for that row; the download callback copies manual when it is created, so a
 * finished download opens the manual that was requested. A download is saved under a .tmp name and
 * renamed to the final name only on success, and is then shown. Every request is tagged with this
 * fragment, so the dialog's cancel button and onDestroy can stop it.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.CGI;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.request.GetRequest;
import com.selnevik.w120plus.R;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class HelpFragment extends SelnevikBaseFragment {

    /**
     * These URLs are computed once, when the class is initialised, from the help hosts that CGI
     * supplies.
     */
    private static String pdfUrl = CGI.INSTANCE.getHELP_IP() + "/uploads/en/W120-UM-EN-V1.0.pdf";
    private static String pdfUrlP70 = CGI.INSTANCE.getHELP_P70_IP() + "/download/P70-UM-EN-V1.0.pdf";
    private static String pdfUrlW600 = CGI.INSTANCE.getHELP_IP() + "/uploads/en/W600-UM-EN-V1.0.pdf";
    private static String pdfUrlDB20 = CGI.INSTANCE.getHELP_IP() + "/uploads/en/DB-20-UM-EN-V1.0.pdf";
    private static String pdfUrlDB30 = CGI.INSTANCE.getHELP_IP() + "/uploads/en/DB-30-UM-EN-V1.0.pdf";

    private View view;
    /**
     * Folder that holds the downloaded manuals; a file left there is reused on later taps without
     * a new download.
     */
    private String pdfDir;
    private File file;
    private File fileP70;
    private File filew600;
    private File filedb20;
    private File filedb30;
    /**
     * Set by showBuild for the latest dialog; DownloadFileCallBack copies these into its own
     * fields right after.
     */
    private Dialog build;
    private ProgressBar buildProgessBer;
    private Button buildButton;
    private TextView buildtitle;
    private ProgressBar buildProgessBer_conn;
    /**
     * Name of the manual tapped last. It decides which file the cancel button deletes and, through
     * the callback's copy, which file is opened.
     */
    private String manual = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pdfDir = Environment.getExternalStorageDirectory() + "/W120";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_help, null);
        hideActionTitle();
        hideMainBottom();
        initTitleBarLayout();
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTouchModeAboveNone();
    }

    /**
     * 显示标题栏
     */
    protected void initTitleBarLayout() {
        initTitleBarGone();

        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.w120_titlebar);
        layout.setBackgroundColor(getResources().getColor(R.color.w120_title));

        ImageButton left = (ImageButton) getActivity().findViewById(R.id.title_left_image_back);
        left.setImageResource(R.drawable.w020_h_back);
        left.setVisibility(View.VISIBLE);
        // The back button is routed to onClick, whose title_left_image_back case calls showToggle.
        left.setOnClickListener(this);

        TextView tv = (TextView) getActivity().findViewById(R.id.title_center_text_tile);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.w120_left_menu_help);
    }


    private void initView() {
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.help_rl);
        RelativeLayout rl_IPC = (RelativeLayout) view.findViewById(R.id.help_ipc);
        RelativeLayout db20_help_rl = (RelativeLayout) view.findViewById(R.id.db20_help_rl);
        RelativeLayout w600_help_rl = (RelativeLayout) view.findViewById(R.id.w600_help_rl);
        RelativeLayout db30_help_rl = (RelativeLayout) view.findViewById(R.id.db30_help_rl);
        rl.setOnClickListener(this);
        rl_IPC.setOnClickListener(this);
        db20_help_rl.setOnClickListener(this);
        w600_help_rl.setOnClickListener(this);
        db30_help_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each manual case sets manual and its File field before branching; the cancel button and
        // the display methods rely on those fields.
        switch (view.getId()) {
            case R.id.title_left_image_back:
                showToggle();
                break;
            case R.id.help_rl:
                manual = "w120";
                file = new File(pdfDir, "help_w120.pdf");
                // A file that exists is opened at once; a download is written under a temporary
                // name and only gets this name once it completes.
                if (file.exists()) {
                    display();
                } else {
                    // The tag lets cancelTag, in the dialog button and in onDestroy, stop this
                    // request.
                    GetRequest request = OkHttpUtils.get(pdfUrl).tag(this);
                    // Building the callback opens the progress dialog and records the current
                    // manual before the request starts.
                    request.execute(new DownloadFileCallBack(pdfDir, "help_w120.pdf"));
                }
                break;
            case R.id.help_ipc:
                manual = "p70";
                fileP70 = new File(pdfDir, "help_p70.pdf");
                if (fileP70.exists()) {
                    displayIPC();
                } else {
                    GetRequest request_P70 = OkHttpUtils.get(pdfUrlP70).tag(this);
                    request_P70.execute(new DownloadFileCallBack(pdfDir, "help_p70.pdf"));
                }
                break;
            case R.id.db20_help_rl:
                manual = "db20";
                filedb20 = new File(pdfDir, "help_db20.pdf");
                if (filedb20.exists()) {
                    displaydb20();
                } else {
                    GetRequest request_db20 = OkHttpUtils.get(pdfUrlDB20).tag(this);
                    request_db20.execute(new DownloadFileCallBack(pdfDir, "help_db20.pdf"));
                }
                break;
            case R.id.w600_help_rl:

                manual = "w600";
                filew600 = new File(pdfDir, "help_w600.pdf");
                if (filew600.exists()) {
                    displayw600();
                } else {
                    GetRequest request_W600 = OkHttpUtils.get(pdfUrlW600).tag(this);
                    request_W600.execute(new DownloadFileCallBack(pdfDir, "help_w600.pdf"));
                }
                break;
            case R.id.db30_help_rl:

                manual = "db30";
                filedb30 = new File(pdfDir, "help_db30.pdf");
                if (filedb30.exists()) {
                    displaydb30();
                } else {
                    GetRequest request_db30 = OkHttpUtils.get(pdfUrlDB30).tag(this);
                    request_db30.execute(new DownloadFileCallBack(pdfDir, "help_db30.pdf"));
                }
                break;
        }
    }

    private void showBuild() {
        // A new dialog is created for each download and the fields are overwritten, so earlier
        // dialogs are reached only through the callbacks that copied them.
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_wifi_dialog);
        // Touches outside do not close the dialog, which leaves the button as its on-screen way
        // out.
        build.setCanceledOnTouchOutside(false);
        buildtitle = (TextView) build.findViewById(com.module.wdb80.R.id.login_wifi_others);
        buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        // The step bar stays hidden; progressBar_conn is the bar that downloadProgress updates.
        buildProgessBer.setVisibility(View.GONE);
        buildProgessBer_conn.setVisibility(View.VISIBLE);
        buildButton = (Button) build.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels every request tagged with this fragment, not just the one behind this
                // dialog.
                OkHttpUtils.getInstance().cancelTag(HelpFragment.this);
                // Unless the button reads OK, the final file of the manual tapped last is deleted;
                // the check uses the current manual field, not the callback's copy.
                if (!buildButton.getText().toString().equals(getString(R.string.OK))) {
                    if (manual.equals("p70")) {
                        fileP70.delete();
                    } else if (manual.equals("w120")) {
                        file.delete();
                    } else if (manual.equals("w600")) {
                        filew600.delete();
                    } else if (manual.equals("db20")) {
                        filedb20.delete();
                    } else if (manual.equals("db30")) {
                        filedb30.delete();
                    }
                }
                build.dismiss();
            }
        });

    }

    @Override
    public boolean onBack() {
        showToggle();
        return super.onBack();
    }

    @Override
    public void onDestroy() {
        // Stops the downloads still tagged with this fragment when it is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    private class DownloadFileCallBack extends FileCallback {

        /**
         * Field initialisers run after the super call and before the constructor body, so this
         * captures manual as it stood when the download began.
         */
        private final String help = manual;
        private final File destFile;
        private final File tmpFile;
        private final Dialog dialog;
        private final TextView title;
        private final ProgressBar bar;

        public DownloadFileCallBack(String destFileDir, String destFileName) {
            //设置文件保存的文件夹和文件名
            super(destFileDir, destFileName + ".tmp");
            destFile = new File(destFileDir, destFileName);
            tmpFile = new File(destFileDir, destFileName + ".tmp");
            // showBuild must run before the three copies below, because it is what sets build,
            // buildtitle and buildProgessBer_conn.
            showBuild();
            dialog = build;
            title = buildtitle;
            bar = buildProgessBer_conn;
        }

        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
            // Removes the partial download and any final file for the requested manual. The dialog
            // stays open, so the user closes it with its button.
            tmpFile.delete();
            if (help.equals("p70")) {
                fileP70.delete();
            } else if (help.equals("w120")) {
                file.delete();
            } else if (help.equals("w600")) {
                filew600.delete();
            } else if (help.equals("db20")) {
                filedb20.delete();
            } else if (help.equals("db30")) {
                filedb30.delete();
            }
        }

        @Override
        public void onSuccess(File file, Call call, Response response) {
            // The received file is the .tmp one. Renaming gives it the final name, and the display
            // call then opens it only if that name now exists.
            file.renameTo(destFile);
            if (help.equals("p70")) {
                displayIPC();
            } else if (help.equals("w120")) {
                display();
            } else if (help.equals("w600")) {
                displayw600();
            } else if (help.equals("db20")) {
                displaydb20();
            } else if (help.equals("db30")) {
                displaydb30();
            }
            dialog.dismiss();
        }

        @Override
        public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            // progress is a fraction. Rounding progress times 10000 and dividing by 100 gives a
            // percentage with two decimals: 0.4567 becomes 4567, then 45.67, shown as 45.67% and
            // set on the bar as 45.
            title.setText((Math.round(progress * 10000) * 1.0f / 100) + "%");
            bar.setProgress((int) (Math.round(progress * 10000) * 1.0f / 100));
        }

    }

    /**
     * Each display method opens its manual only when the file exists, and does nothing otherwise.
     */
    private void display() {

        if (file.exists()) {
            OpenPDFFile(file);
        }
    }

    private void displaydb20() {
        if (filedb20.exists()) {
            OpenPDFFile(filedb20);
        }
    }

    private void displaydb30() {
        if (filedb30.exists()) {
            OpenPDFFile(filedb30);
        }
    }

    private void displayw600() {
        if (filew600.exists()) {
            OpenPDFFile(filew600);
        }
    }

    private void displayIPC() {
        if (fileP70.exists()) {
            OpenPDFFile(fileP70);
        }
    }

    /**
     * 打开指定文件
     *
     * @param f File对象
     */
    private void OpenPDFFile(File f) {
        Uri path;
        // From Android N a file URI may not leave the app, so a FileProvider content URI is used;
        // older versions get the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = FileProvider.getUriForFile(getActivity(), "com.selnevik.w120plus.fileprovider", f);
        } else {
            path = Uri.fromFile(f);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces any flags with the read grant so the viewer can open the content URI;
        // addFlags then adds CLEAR_TOP to it.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(path, "application/pdf");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When no installed app handles application/pdf, the exception is caught and nothing
        // happens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

}
