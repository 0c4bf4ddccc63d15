/*
 * Shows a file message's file and downloads or opens it. The file key is the task id when there is
 * one, else the file key; every lookup, download and open uses it. The button opens the file if it
 * is already present, otherwise it starts a download tagged with this activity. A file-event
 * stream, filtered to that tag, shows the percentage while the download runs. When the download
 * finishes, the screen relabels the button and opens the file. On an error it relabels the button
 * and shows a failure tip.
 */
package com.drarezo.session.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.branoro.utils.ChatUtil;
import com.branoro.utils.FileUtil;
import com.drarezo.base.TipsDialogDelegate;
import com.drarezo.egxt.R;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.RxFileBus;
import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.imfile.api.request.From;
import com.drarezo.log.MLog;
import com.drarezo.util.FileUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A file message's file ("message"): its name and size, and a button that downloads it from the
 * file service (showing how far it got) and opens it once it is here.
 */
public class ChatFileActivity extends McBaseActivity {
    private IMElementFile file;
    private String key;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_chat_file);
        // The message arrives as a serializable extra; the file element is read from it.
        IMMessage message = (IMMessage) getIntent().getSerializableExtra("message");
        file = ImMessageFileHelper.elementFile(message);
        // An empty or null taskId falls back to fileKey. For example, taskId "" and fileKey "k1"
        // give "k1".
        key = TextUtils.isEmpty(file.taskId) ? file.fileKey : file.taskId;
        setToolbarTitle(file.fName);
        ((ImageView) findViewById(R.id.icon)).setImageResource(FileUtil.getFileIcon(FileUtils.getFileExtension(file.fName)));
        ((TextView) findViewById(R.id.name)).setText(file.fName);
        ((TextView) findViewById(R.id.size)).setText(FileUtils.byte2FitMemorySize(file.fSize));
        button = findViewById(R.id.open);
        // Sets the first label before any click: open if the file is already present under the
        // key, else download.
        showState();
        button.setOnClickListener(v -> {
            if (ImMessageFileHelper.isOk(key)) {
                ChatUtil.openFile(this, ImMessageFileHelper.filePath(key), file.fName);
            } else {
                // tag(this) marks the request so the event stream below picks out only this
                // screen's download.
                FileSDK.getImFileManagerV5().downloadV5(From.IM, key, message)
                        .bucket(ImMessageFileHelper.getBucket(file.bucketId)).tag(this).start();
            }
        });
        // The tag is compared by identity, so events from other screens' downloads are dropped.
        RxFileBus.getDefault().toObservable(IMFileEvent.class).filter(event -> event.getRequest().getTag() == this)
                .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(event -> {
                    if (event.getState() == IMFileEvent.STATE.PROCESS) {
                        // The progress fraction is scaled and truncated. For example, 0.457 gives
                        // 45%.
                        button.setText((int) (event.getImFileTask().getProcess() * 100) + "%");
                    } else if (event.getState() == IMFileEvent.STATE.DONE) {
                        // showState checks isOk again, so the label follows whether the file is
                        // now present.
                        showState();
                        ChatUtil.openFile(this, ImMessageFileHelper.filePath(key), file.fName);
                    } else if (event.getState() == IMFileEvent.STATE.ERROR) {
                        showState();
                        // The label goes back to what isOk reports before the failure tip is
                        // shown.
                        showTips(TipsDialogDelegate.TIPS_FAILED, getString(R.string.p_session_file_download_failed));
                    }
                }, MLog::e);
    }

    private void showState() {
        button.setText(ImMessageFileHelper.isOk(key) ? R.string.p_session_file_open : R.string.p_session_file_download);
    }
}
