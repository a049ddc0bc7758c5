/*
 * Runs the avatar step: the user picks camera or gallery, the image is cropped to a square, and
 * the result is uploaded to the server. uploadPhoto() opens a choice dialog. Camera and gallery
 * results come back to onActivityResult, which starts the UCrop activity. The crop result triggers
 * a multipart upload with the stored token. On a successful response, the returned user is saved
 * into the global data and the listener's onSuccessPhoto() is called. currentPhotoPath carries the
 * camera file location across the external activity and is kept in the saved state.
 */
package com.app.wayo.screens.welcome.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.wayo.R;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.services.http.ServicesFactory;
import com.app.wayo.services.http.UsersService;
import com.app.wayo.utils.GlobalDataManager;
import com.app.wayo.utils.SharedPreferencesManager;
import com.app.wayo.utils.ViewUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRegisterPhoto extends FragmentRegister {

    /**
     * Request codes that tell onActivityResult which external activity has returned.
     */
    public static final int REQUEST_SELECT_PICTURE = 0x01;
    public static final int REQUEST_IMAGE_CAPTURE = 0x02;

    /**
     * Set with setCallback; it may be null, in which case a successful upload just updates the
     * global user.
     */
    private FragmentRegisterPhotoListener callback;

    CoordinatorLayout coordinatorLayout;

    RelativeLayout mainContent;

    ImageView photoImage;

    SharedPreferencesManager sharedPreferencesManager;

    /**
     * Holds "file:" plus an absolute path, so Uri.parse turns it straight into a file URI.
     */
    String currentPhotoPath;
    /**
     * Path of the cropped image, taken from the crop result and read by uploadPhotoToServer().
     */
    String pathImage;
    Uri resultUri;

    public void setCallback(FragmentRegisterPhotoListener callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_photo, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera may return to a recreated fragment; its file is found through this path.
            currentPhotoPath = savedInstanceState.getString("current_photo_path");
        }

        View view = getView();
        if (view != null) {
            coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
            mainContent = (RelativeLayout) view.findViewById(R.id.main_content);
            photoImage = (ImageView) view.findViewById(R.id.welcome_register_image_photo);

            init();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onActivityCreated under the same "current_photo_path" key.
        outState.putString("current_photo_path", currentPhotoPath);
    }

    void init() {
        sharedPreferencesManager = new SharedPreferencesManager(getActivity());

        mainContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    int heightDiff = mainContent.getRootView().getHeight() - mainContent.getHeight();
                    if (heightDiff > ViewUtils.dpToPx(getContext(), 200)) { // if more than 200 dp, it's probably a keyboard...
                        photoImage.setVisibility(View.GONE);
                    } else {
                        photoImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    public void uploadPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] options = getResources().getStringArray(R.array.photo_options);
        builder.setTitle(getString(R.string.ucrop_choose_option));
        // -1 means no option is preselected, and a tap triggers the choice at once.
        builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int number) {

                // The 250ms delay lets the checked state show before the dialog closes and the
                // next activity starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Index 0 of photo_options opens the camera and index 1 the gallery; any
                        // other index only closes the dialog.
                        switch (number) {
                            case 0:
                                openCamera();
                                break;
                            case 1:
                                openGallery();
                                break;
                        }
                    }
                }, 250);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void uploadPhotoToServer() {
        UsersService service = ServicesFactory.getInstance().getUsersService();

        // Read with a "" default, so a missing token is still sent as an empty text part.
        String token = sharedPreferencesManager.readPreference("shared_preferences_token", "");

        RequestBody tk = RequestBody.create(MediaType.parse("text/plain"), token);
        File file = new File(pathImage);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        // The server receives the file under the form field "Avatar", with its own file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("Avatar", file.getName(), requestFile);

        service.updateUserAvatar(tk, body).enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, Response<UserData> response) {
                // Only a 2xx response updates the global user and calls the listener.
                if (response.isSuccessful()) {
                    GlobalDataManager.getInstance(getContext()).getGlobalData().setUser(response.body());
                    if (callback != null) {
                        callback.onSuccessPhoto();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {

            }
        });
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no app can take a picture, and then nothing happens.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // If the file could not be created, the camera is not started at all.
            if (photoFile != null) {
                // With EXTRA_OUTPUT the camera writes into this file, so onActivityResult reads
                // the image through currentPhotoPath instead of the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        String imageFileName = "photo_" + dateFormat.format(new Date());
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts generated characters between the prefix and ".jpg", so two shots
        // within one second still get distinct files.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Set as a side effect; openCamera relies on this before starting the capture.
        currentPhotoPath = "file:" + image.getAbsolutePath();

        return image;
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // A chooser lets the user pick among gallery apps. IllegalStateException, e.g. when
            // the fragment is detached, becomes a toast.
            startActivityForResult(Intent.createChooser(intent, "Choose photo"), REQUEST_SELECT_PICTURE);
        } catch (IllegalStateException e) {
            try {
                Toast.makeText(getContext(), "Unexpected error", Toast.LENGTH_SHORT).show();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery results carry the picked URI in data. Camera results use the saved file path.
        // Both go to the cropper.
        if (requestCode == REQUEST_SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            Uri selectedUri = data.getData();
            if (selectedUri != null) {
                startCropActivity(selectedUri);
            }

        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Uri selectedUri = Uri.parse(currentPhotoPath);
            if (selectedUri != null) {
                startCropActivity(selectedUri);
            }
        }

        // A separate check, not an else, because the crop result arrives later with its own
        // request code.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // On success the cropped file path is stored and the upload starts right away.
            resultUri = UCrop.getOutput(data);
            if (resultUri != null) {
                pathImage = resultUri.getPath();
                uploadPhotoToServer();
            }
        }
    }

    private void startCropActivity(@NonNull Uri uri) {
        try {
            // The crop is written to a new temp file in the app cache, which becomes pathImage
            // after the crop.
            File file = File.createTempFile("cropped", ".jpg", getActivity().getCacheDir());

            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle(getString(R.string.ucrop_adjust_image));
            options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            options.setToolbarWidgetColor(ContextCompat.getColor(getActivity(), R.color.white));
            options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
            options.setActiveWidgetColor(ContextCompat.getColor(getActivity(), R.color.sand));

            UCrop.of(uri, Uri.fromFile(file))
                    .withOptions(options)
                    .withMaxResultSize(300, 300)
                    .withAspectRatio(1, 1)
                    .start(getActivity());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty array because this step sends its data through the upload, not the caller.
     */
    @Override
    public String[] obtainData() {
        return new String[0];
    }

    @Override
    public void setError(String errorMsg) {

    }

    /**
     * Implemented by the host to move on once the avatar upload has succeeded.
     */
    public interface FragmentRegisterPhotoListener {
        void onSuccessPhoto();
    }

}
