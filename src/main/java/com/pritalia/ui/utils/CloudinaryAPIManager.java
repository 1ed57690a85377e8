/*
 * Uploads a user's profile images to Cloudinary and then sends the updated user to the app's API.
 * A single instance, configured from string resources, counts the tasks still running in a shared
 * counter. uploadOriginalImage and uploadCroppedImage each start one upload task, while
 * uploadImageForBothPictures starts two tasks that open the URL as a stream and pass it to the
 * matching upload. Each finished upload stores the returned Picture on the connected user. When
 * the counter reaches zero with no failure recorded, the user is sent through URAPIManager, the
 * callback is told the result and the image cache is emptied.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cloudinary.Api;
import com.cloudinary.Cloudinary;
import com.cloudinary.utils.ObjectUtils;
import com.pritalia.Logger;
import com.pritalia.R;
import com.pritalia.datas.bean.Picture;
import com.pritalia.datas.bean.Utilisateur;
import com.pritalia.datas.callback.DataAndErrorCallback;
import com.pritalia.ui.activity.ContainerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class CloudinaryAPIManager
{
    private static final Logger logger = Logger.getLogger(CloudinaryAPIManager.class);
    private static final int BUFFER_SIZE = 20000;

    /**
     * Created lazily by getInstance; the first caller's context builds the Cloudinary
     * configuration.
     */
    private static CloudinaryAPIManager instance = null;
    private Cloudinary cloudinary;
    private Api api;
    private Context context;
    private DataAndErrorCallback<Utilisateur> mcallBack;
    /**
     * Set as each picture arrives and cleared after each batch ends, whether it succeeds or fails.
     */
    private boolean isOriginalImageUploaded = false;
    private boolean isProfileImageUploaded = false;
    /**
     * Tasks started but not finished. It is raised before execute, so it cannot reach zero between
     * two tasks of one batch.
     */
    private int uploading = 0;
    /**
     * Marks a failure while other tasks are still running, so the batch's last successful upload
     * skips the user update.
     */
    private boolean uploadFailed = false;

    private CloudinaryAPIManager(Context context)
    {
        // Cloud name, key, secret and upload prefix all come from app string resources.
        Map config = ObjectUtils.asMap(
                "cloud_name", context.getString(R.string.conf_cloudinary_cloud_name),
                "api_key", context.getString(R.string.conf_cloudinary_api_key),
                "api_secret", context.getString(R.string.conf_cloudinary_api_secret),
                "upload_prefix", context.getString(R.string.conf_cloudinary_upload_prefix));
        this.cloudinary = new Cloudinary(config);
        this.api = this.cloudinary.api();
        this.context = context;
    }

    /**
     * Each call points the manager at the caller's context. It must be an Activity, because the
     * upload completion casts it.
     */
    public static CloudinaryAPIManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CloudinaryAPIManager(context);
        }
        instance.context = context;
        return instance;
    }

    public void setCallBack(DataAndErrorCallback<Utilisateur> callBack)
    {
        mcallBack = callBack;
    }

    public String getImage(String imageName)
    {
        // Adds ".png", the same format used for uploads, and returns the HTML image tag that
        // Cloudinary's URL builder makes.
        return cloudinary.url().imageTag(imageName + ".png");
    }

    public void uploadOriginalImage(InputStream input)
    {
        uploading++;
        new UploadImageTask(false).execute(input);
    }

    public void uploadCroppedImage(InputStream input)
    {
        uploading++;
        new UploadImageTask(true).execute(input);
    }

    public void uploadImageForBothPictures(String url)
    {
        // Both tasks are counted before either runs. Traced: 2, first stream opens 1, its upload
        // starts 2, second stream opens 1, its upload starts 2, uploads finish 1 then 0.
        uploading += 2;
        // do this for profile picture (ie cropped image)
        new UrlToInputStreamTask(true).execute(url);
        // do this for original picture (ie uncropped picture)
        new UrlToInputStreamTask(false).execute(url);
    }

    // AsyncTask to upload image to Cloudinary server
    private class UploadImageTask extends AsyncTask<InputStream, Void, Map>
    {
        private boolean isProfileImage;

        public UploadImageTask(boolean isProfile)
        {
            isProfileImage = isProfile;
        }

        @Override
        protected Map doInBackground(InputStream... inputStreams)
        {
            // The public id is the customer id plus "_little" for the profile picture, so customer
            // 42 gives "42_little" and "42". onPostExecute uses that suffix to tell the pictures
            // apart.
            String suffixId = isProfileImage ? "_little" : "";
            Map uploadResult = null;
            try
            {
                // Runs in the background; an IOException leaves the result null, which
                // onPostExecute treats as a failure.
                uploadResult = cloudinary
                        .uploader()
                        .upload(inputStreams[0],
                                ObjectUtils.asMap("format", "png", "public_id", ContainerActivity.getConnectedUser().getCustomerId() + suffixId));
            }
            catch (IOException e)
            {
                logger.e("Probleme de lecture de l'image a uploader sur Cloudinary");
                e.printStackTrace();
            }
            return uploadResult;
        }

        @Override
        protected void onPostExecute(Map map)
        {
            super.onPostExecute(map);
            uploading--;
            // A failed upload clears both flags and reports the failure to the caller.
            if (map == null || map.containsKey("error"))
            {
                logger.e("Error : " + map);
                isOriginalImageUploaded = false;
                isProfileImageUploaded = false;
                // If the first of two uploads fails, uploading is 1 and the flag is set, so the
                // second success only resets state. If the last task fails, uploading is 0 and the
                // flag is false.
                uploadFailed = uploading > 0;
                if (mcallBack != null) mcallBack.dataLoadingFailed(true, String.valueOf(map));
            }
            else
            {
                logger.d("Success : " + map);

                Utilisateur user = ContainerActivity.getConnectedUser();
                Picture picture = new Picture();
                picture.setPublic_id(map.get("public_id").toString());
                // The casts expect version, size and byte values from the response as Integer.
                picture.setVersion((Integer) map.get("version"));
                picture.setSignature((String) map.get("signature"));
                picture.setWidth((Integer) map.get("width"));
                picture.setHeight((Integer) map.get("height"));
                picture.setFormat((String) map.get("format"));
                picture.setResource_type((String) map.get("resource_type"));
                picture.setCreated_at((String) map.get("created_at"));
                picture.setBytes((Integer) map.get("bytes"));
                picture.setType((String) map.get("type"));
                picture.setUrl((String) map.get("url"));
                picture.setSecureUrl((String) map.get("secure_url"));
                if (picture.getPublic_id().contains("_little"))
                {
                    user.setProfilePicture(picture);
                    isProfileImageUploaded = true;
                }
                else
                {
                    user.setOriginalPicture(picture);
                    isOriginalImageUploaded = true;
                }

                // The flags are shared by all tasks, so the update runs only after every picture
                // sent (one or both) has arrived, in either order, and none of them failed.
                if (uploading == 0 && uploadFailed)
                {
                    uploadFailed = false;
                    isOriginalImageUploaded = false;
                    isProfileImageUploaded = false;
                }
                else if (uploading == 0)
                {
                    if (mcallBack == null)
                    {
                        // A default callback is set only when the caller gave none; its toasts use
                        // the context stored by getInstance.
                        setCallBack(new DataAndErrorCallback<Utilisateur>()
                        {
                            @Override
                            public void dataLoadingFailed(boolean isInternetConnected, String message)
                            {
                                logger.e("CloudinaryAPIManager upload image: " + message);
                                // Probleme lors de la mise a jour de la photo de profil sur le serveur
                                Toast.makeText(context, context.getString(R.string.patch_problem), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void dataLoaded(Utilisateur modifiedUser)
                            {
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(R.string.patch_profile_success),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // Uses the context from the latest getInstance call, cast to Activity.
                    GigyaManager mgigyaManager = GigyaManager.getInstance((Activity) context);
                    URAPIManager mAPIManager = new URAPIManager((Activity) context,
                            user.getCustomerId(),
                            mgigyaManager.getSessionToken(),
                            mgigyaManager.getSessionSecret());
                    mAPIManager.updateUser(user, mcallBack);

                    isOriginalImageUploaded = false;
                    isProfileImageUploaded = false;
                    // Emptied once the update is sent, so views fetch the new pictures instead of
                    // cached ones.
                    ImageUtils.emptyImageCache(context);
                }
            }
        }
    }

    // AsyncTask to retrieve image from a url to an inputStream
    private class UrlToInputStreamTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Held in the task between doInBackground and onPostExecute, which passes it to the
         * upload.
         */
        private InputStream stream;
        private boolean isProfileImage;

        public UrlToInputStreamTask(boolean isProfile)
        {
            isProfileImage = isProfile;
        }

        @Override
        protected Boolean doInBackground(String... url)
        {
            try
            {
                stream = new URL(url[0]).openStream();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            uploading--;
            // Same rule as a failed upload: the flag is set only while other tasks of the batch
            // are still running.
            if (!aBoolean) uploadFailed = uploading > 0;
            // If the URL could not be opened, nothing is uploaded and the caller gets the failure.
            if (!aBoolean && mcallBack != null) mcallBack.dataLoadingFailed(true, "url");
            // A stream that opened starts its upload, which raises the counter again before the
            // batch can end.
            if (aBoolean)
            {
                if (isProfileImage)
                {
                    uploadCroppedImage(stream);
                }
                else
                {
                    uploadOriginalImage(stream);
                }
            }
        }
    }
}
