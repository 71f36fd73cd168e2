/*
 * Runs a feedback screen where the user writes a message and a contact, picks a feedback type, may
 * tick log upload and attaches images before submitting. The activity is the view side of the
 * presenter bound by the annotation. It forwards the type choice, attachments and drafts to the
 * presenter, and the presenter calls back into showTypeOptions, showAttachments,
 * showProgressDialog and onFeedbackSubmitted to redraw the screen. Image picking goes through
 * openImagePicker, which either asks for storage permission through the shared PermissionRequester
 * or opens a system content picker; onActivityResult turns the picker's result into a file path.
 * The draft is restored in onStart and saved in onStop, and the permission result receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.welvelix.feedback.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.welvelix.common.runtimepermissionguide.ui.RuntimePermissionRequestActivity;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.feedback.ui.presenter.FeedbackPresenter;
import com.welvelix.feedback.ui.view.FeedbackTypeOptionsList;

import app.support.Logger;
import app.permission.runtime.PermissionRequester;
import d.i.a.market.ui.BaseThemedActivity;
import app.ui.dialog.AlertDialogFragment;
import app.ui.dialog.ProgressDialogFragment;
import lib.common.base.ui.mvp.annotation.BindPresenter;
import app.system.AppUtils;
import app.media.MediaPaths;
import app.logs.LogDirManager;
import app.logs.KeyValue;
import app.purchase.ui.FeedbackPresenterContract;
import app.purchase.ui.FeedbackView;
import feedback.ui.listener.ActivityListener;
import feedback.ui.listener.FinishClickListener;
import feedback.ui.listener.KeyboardClickListener;
import feedback.ui.listener.SubmitClickListener;
import feedback.ui.listener.TypeOptionsListener;

import java.io.File;
import java.util.List;

import vpn.flatvpn.proxy.unblock.free.R;

@BindPresenter(FeedbackPresenter.class)
public class FeedbackActivity extends BaseThemedActivity<FeedbackPresenterContract> implements FeedbackView {

    public static Logger LOG = Logger.create("FeedbackActivity");
    public EditText contentEditText;
    public EditText contactEditText;
    public CheckBox uploadLogsCheckBox;
    public FeedbackTypeOptionsList feedbackTypeOptions;
    public LinearLayout attachmentsLayout;
    /**
     * Holds the request code, context, result receiver, pending listener and registration flag
     * that openImagePicker, onCreate and onDestroy read and set.
     */
    public PermissionRequester permissionHelper = new PermissionRequester(this, R.string.feedback);

    /**
     * Static and given the activity explicitly, so anonymous click handlers can call it; each call
     * either starts the permission request or opens the picker, never both.
     */
    public static void openImagePicker(FeedbackActivity activity) {
        final String[] dangerousPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        final PermissionRequester helper = activity.permissionHelper;
        Context context = helper.context;
        boolean hasPermission = true;
        // Below API M there are no runtime permissions, so hasPermission stays true and the picker
        // opens directly; from M on, a single ungranted permission sends the call down the request
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : dangerousPermissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
        } else {
            PermissionRequester.logger.debug("hasPermissions: API version < M, returning true by default");
        }
        if (!hasPermission) {
            // Ask through the transparent permission guide; the callback is kept until its result arrives
            ActivityListener callback = new ActivityListener(activity);
            Intent intent = new Intent(context, RuntimePermissionRequestActivity.class);
            // The helper's request code and the permission array are passed to the guide activity
            // as extras.
            intent.putExtra("key_from_activity", helper.requestCode);
            intent.putExtra("key_permission_groups", dangerousPermissions);
            intent.putExtra("background_color", 0);
            intent.putExtra("show_suggestion_dialog", false);
            intent.putExtra("transparent_mode", true);
            // From an activity the guide starts in the same task with its transition turned off;
            // any other context needs FLAG_ACTIVITY_NEW_TASK, which startActivity requires outside
            // an activity.
            if (context instanceof Activity) {
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // The listener is set only after the request is launched, and onDestroy sets it back
            // to null.
            helper.listener = callback;
        } else {
            // GET_CONTENT with an image MIME type and the openable category asks for content that
            // can be opened as a stream; request code 28 is the one onActivityResult checks.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                activity.startActivityForResult(intent, 28);
            } catch (ActivityNotFoundException e) {
                // When no app can handle the intent, the error is logged and nothing else happens.
                LOG.errorWithThrowable("Activity not found when choosing lock screen", e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Either extra may be null if the caller left it out; both are passed to the presenter as
        // they are.
        Intent intent = getIntent();
        String openForFeedbackType = intent.getStringExtra("open_for_feedback_type");
        String feedbackTag = intent.getStringExtra("feedback_reason_tag");

        TitleBar titleBar = this.findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, titleBar.getContext().getString(R.string.feedback));
        configure.setLeftButton(new FinishClickListener(this));
        configure.build();

        contentEditText = findViewById(R.id.et_content);
        contactEditText = findViewById(R.id.et_contact_method);
        uploadLogsCheckBox = findViewById(R.id.cb_upload_logs);

        feedbackTypeOptions = findViewById(R.id.v_feedback_type_options);
        feedbackTypeOptions.setOptionSelectedListener(new TypeOptionsListener(this));
        findViewById(R.id.v_feedback_area).setOnClickListener(new KeyboardClickListener(this));

        attachmentsLayout = findViewById(R.id.v_attach_images);

        findViewById(R.id.btn_submit).setOnClickListener(new SubmitClickListener(this));
        // The intent is read again for prefilled content; a missing extra gives setText(null),
        // which leaves the field empty.
        final Intent feedbackIntent = getIntent();
        if (feedbackIntent != null) {
            final String defaultContentText = feedbackIntent.getStringExtra("content");
            contentEditText.setText(defaultContentText);
        }

        // The log directory manager must be ready before this screen opens; otherwise creation
        // aborts with IllegalStateException after the views are already bound.
        if (!LogDirManager.getInstance(this).ready) {
            throw new IllegalStateException("FeedbackController is not init");
        }

        // Drawing with null shows only the add tile, because totalCount stays 0.
        showAttachments(null);
        getPresenter().selectFeedbackType(openForFeedbackType);
        getPresenter().setFeedbackTag(feedbackTag);

        IntentFilter filter = new IntentFilter();
        filter.addAction(permissionHelper.context.getPackageName() + ".RUNTIME_PERMISSION_RESULT");
        // The requested flag keeps the receiver from being registered twice and tells onDestroy
        // whether there is one to unregister.
        if (!permissionHelper.requested) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(permissionHelper.context).registerReceiver(permissionHelper.resultReceiver, filter);
            permissionHelper.requested = true;
        }
    }

    @Override
    public void onDestroy() {
        if (permissionHelper.requested) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(permissionHelper.context).unregisterReceiver(permissionHelper.resultReceiver);
            permissionHelper.listener = null;
            permissionHelper.requested = false;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs after onCreate, so a saved draft replaces the intent's prefilled content,
        // but only when the draft text is non-empty.
        Pair<String, String> pair = getPresenter().loadDraft();
        if (pair != null) {
            String feedbackContent = pair.first;
            String contact = pair.second;
            if (!TextUtils.isEmpty(feedbackContent)) {
                contentEditText.setText(feedbackContent);
            }

            // Example: with an empty saved contact and no listener, contact becomes null and the
            // method returns, leaving the contact field as it was; with a listener set, the fixed
            // default contact is filled in instead.
            if (TextUtils.isEmpty(contact)) {
                // Fall back to the default contact address when a listener is set
                if (LogDirManager.getInstance(this).listener == null) {
                    contact = null;
                } else {
                    contact = "contact@mail.example";
                }
                if (TextUtils.isEmpty(contact)) {
                    return;
                }
            }

            contactEditText.setText(contact);
        }
    }

    @Override
    public void onStop() {
        // Both fields are trimmed before saving, so text made only of whitespace is saved as
        // empty, and onStart skips empty content when restoring.
        final String feedbackContent = contentEditText.getText().toString().trim();
        final String contact = contactEditText.getText().toString().trim();
        getPresenter().saveDraft(feedbackContent, contact);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code is handled here; every other code goes to the superclass.
        // A cancelled pick leaves the attachments unchanged.
        if (requestCode == 28) {
            if (resultCode == Activity.RESULT_OK) {
                File file = null;
                Uri selectedFileUri = data.getData();
                String sourcePath = null;
                if (selectedFileUri != null) {
                    Context context = this;
                    // Document URIs are mapped to a file path according to their provider
                    // authority, while plain content and file URIs go to the else branch. In any
                    // unmatched case sourcePath stays null and nothing is attached.
                    if (DocumentsContract.isDocumentUri(context, selectedFileUri)) {
                        if ("com.android.externalstorage.documents".equals(selectedFileUri.getAuthority())) {
                            String docId = DocumentsContract.getDocumentId(selectedFileUri);
                            // Example: a document id of primary:Pictures/a.jpg splits into primary
                            // and Pictures/a.jpg, which gives the external storage root plus
                            // /Pictures/a.jpg; a volume id such as 1A2B-3C4D gives
                            // /storage/1A2B-3C4D/Pictures/a.jpg instead.
                            String[] split = docId.split(":");
                            String type = split[0];
                            if ("primary".equalsIgnoreCase(type)) {
                                sourcePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                            } else {
                                sourcePath = "/storage/" + type + "/" + split[1];
                            }
                        } else if ("com.android.providers.downloads.documents".equals(selectedFileUri.getAuthority())) {
                            String id = DocumentsContract.getDocumentId(selectedFileUri);
                            // A numeric downloads document id is appended to the public downloads
                            // content URI before that URI is resolved to a path. Newer versions
                            // give "raw:" and the file's path, or ids that map to no path.
                            if (id.startsWith("raw:")) {
                                sourcePath = id.substring(4);
                            } else if (TextUtils.isDigitsOnly(id)) {
                                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                                sourcePath = MediaPaths.getPathFromUri(context, contentUri, null, null);
                            }
                        } else if ("com.android.providers.media.documents".equals(selectedFileUri.getAuthority())) {
                            String docId = DocumentsContract.getDocumentId(selectedFileUri);
                            String[] split = docId.split(":");
                            String type = split[0];

                            // Only the image, video and audio types map to a MediaStore
                            // collection; the second part of the document id is the row id matched
                            // by _id=?.
                            Uri contentUri = null;
                            if ("image".equals(type)) {
                                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else if ("video".equals(type)) {
                                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            } else if ("audio".equals(type)) {
                                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            }

                            sourcePath = MediaPaths.getPathFromUri(context, contentUri, "_id=?", new String[]{split[1]});
                        }
                    } else {
                        if ("content".equalsIgnoreCase(selectedFileUri.getScheme())) {
                            // For this photos authority the last path segment is taken as the path
                            // without any query.
                            if ("com.google.android.apps.photos.content".equals(selectedFileUri.getAuthority())) {
                                sourcePath = selectedFileUri.getLastPathSegment();
                            } else {
                                sourcePath = MediaPaths.getPathFromUri(context, selectedFileUri, null, null);
                            }
                        } else {
                            if ("file".equalsIgnoreCase(selectedFileUri.getScheme())) {
                                sourcePath = selectedFileUri.getPath();
                            }
                        }
                    }

                    if (sourcePath != null) {
                        // Paths that are web URLs are not turned into a File, so no attachment is
                        // added for them.
                        if (!sourcePath.startsWith("http://") && !sourcePath.startsWith("https://")) {
                            file = new File(sourcePath);
                        }
                    }
                }

                // The file is handed to the presenter, and the strip is not redrawn here.
                if (file != null) {
                    getPresenter().addAttachment(file);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void showTypeOptions(List<KeyValue> list, int defaultTypeIndex) {
        feedbackTypeOptions.setOptions(list, defaultTypeIndex);
    }

    @Override
    public void showAttachments(List<File> files) {
        // Every call rebuilds the whole strip from the given list, so the views match the last
        // list passed in.
        attachmentsLayout.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(this);

        int totalCount = 0;

        if (files != null) {
            totalCount = files.size();

            for (File f : files) {
                final View attachmentView = inflater.inflate(R.layout.grid_item_image_attachment, attachmentsLayout, false);
                // The file is stored as the view tag so that the click handler knows which
                // attachment to open.
                attachmentView.setTag(f);
                attachmentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File f = (File) v.getTag();
                        if (f != null) {
                            Activity activity = FeedbackActivity.this;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // AppUtils turns the file into a URI, with its flag true above API P,
                            // and read permission is granted so the viewer app can open it.
                            intent.setDataAndType(AppUtils.getFileUri(activity, f, Build.VERSION.SDK_INT > Build.VERSION_CODES.P), "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(intent);
                        }
                    }
                });
                ImageView image = attachmentView.findViewById(R.id.iv_attachment_image);
                ImageView imageButton = attachmentView.findViewById(R.id.iv_remove);
                // The remove button carries the same file as its tag, so removal targets exactly
                // this attachment.
                imageButton.setTag(f);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File f = (File) v.getTag();
                        if (f != null) {
                            // Removal goes through the presenter, which holds the attachment list.
                            FeedbackActivity.this.getPresenter().removeAttachment(f);
                        }
                    }
                });
                attachmentsLayout.addView(attachmentView);
                Uri imageUri = Uri.fromFile(f);
                // Thumbnails are loaded with Glide only when the log manager's listener is set;
                // otherwise the image view keeps whatever the layout gives it.
                LogDirManager.InitParamsCallback listener = LogDirManager.getInstance(this).listener;
                if (listener != null) {
                    if (imageUri != null && image != null) {
                        com.bumptech.glide.Glide.with(this).load(imageUri).into(image);
                    }
                }
            }
        }

        // Example: with three files the add tile is appended as the fourth item; with four or more
        // no add tile is added. It reuses the attachment item layout with the remove button
        // hidden.
        if (totalCount < 4) {
            final View addAttachmentView = inflater.inflate(R.layout.grid_item_image_attachment, attachmentsLayout, false);
            ImageView image = addAttachmentView.findViewById(R.id.iv_attachment_image);
            ImageView imageButton = addAttachmentView.findViewById(R.id.iv_remove);
            imageButton.setVisibility(View.GONE);
            attachmentsLayout.addView(addAttachmentView);
            image.setImageResource(R.drawable.btn_add_app_select);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImagePicker(FeedbackActivity.this);
                }
            });
        }
    }

    @Override
    public void onFeedbackSubmitted(boolean success) {
        // The progress dialog is looked up by the tag that showProgressDialog used; if none is
        // found, the step is skipped.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("feedback_progress_dialog");
        if (dialog != null) {
            if (dialog instanceof AlertDialogFragment) {
                ((AlertDialogFragment) dialog).onHostAttached(this);
            } else {
                // Errors while dismissing are ignored, so the result toast below is still shown.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        }

        // On success the fields are cleared before finish, so onStop saves an empty draft rather
        // than the text that was just sent.
        if (success) {
            contentEditText.setText(null);
            contactEditText.setText(null);
            showToast(getString(R.string.toast_success_to_feedback));
            finish();
        } else {
            showToast(getString(R.string.toast_fail_to_feedback));
        }
    }

    public final void showToast(String tip) {
        Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgressDialog(String tag) {
        final ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        // The message string comes from the application context. With no cancel button and a null
        // listener, nothing here reacts to cancelling; onFeedbackSubmitted dismisses the dialog by
        // the same tag.
        Context context = getApplicationContext();
        ProgressDialogFragment.DialogParams params = new ProgressDialogFragment.DialogParams();
        params.message = context.getString(R.string.please_wait);
        params.showCancelButton = false;
        params.id = tag;
        Bundle bundle = new Bundle();
        bundle.putParcelable("parameter", params);
        progressDialog.setArguments(bundle);
        progressDialog.listener = null;
        progressDialog.show(getSupportFragmentManager(), "feedback_progress_dialog");
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(this, R.string.msg_network_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, so the presenter gets an activity context.
        return this;
    }
}
