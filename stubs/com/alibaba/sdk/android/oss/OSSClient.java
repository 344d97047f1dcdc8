// Stand-in for the Alibaba Cloud OSS Android SDK (com.alibaba.sdk.android.oss), which no Maven registry serves as a jar:
// the buckets live in a folder of the app (files/oss), so objects that were put can be headed and got back.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Keeps each object as a file, files/oss/objects/BUCKET/KEY, and its headers beside it in
 * files/oss/meta/BUCKET/KEY. The endpoint and the keys are taken and not used: nothing leaves the device.
 */
public class OSSClient implements OSS {

    private final File mObjects;
    private final File mMeta;

    /**
     * The endpoint and the credential provider are dropped, and every object lives under the app's
     * files folder. The SDK instead sends each request to that endpoint, signed with the
     * credentials the provider supplies.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        File root = new File(context.getFilesDir(), "oss");
        mObjects = new File(root, "objects");
        mMeta = new File(root, "meta");
    }

    @Override
    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        byte[] data;
        try {
            data = request.getUploadData() != null ? request.getUploadData() : readAll(new FileInputStream(request.getUploadFilePath()));
        } catch (IOException e) {
            throw new ClientException("cannot read " + request.getUploadFilePath(), e);
        }
        MessageDigest md5 = md5();
        byte[] digest = md5.digest(data);
        String base64Md5 = Base64.encodeToString(digest, Base64.NO_WRAP);

        ObjectMetadata metadata = new ObjectMetadata();
        if (request.getMetadata() != null) {
            metadata.getRawMetadata().putAll(request.getMetadata().getRawMetadata());
        }
        if (metadata.getContentMD5() != null && !metadata.getContentMD5().equals(base64Md5)) {
            throw new ServiceException(400, "The Content-MD5 you specified was invalid.", "InvalidDigest");
        }
        if (metadata.getContentType() == null) {
            String guessed = URLConnection.guessContentTypeFromName(request.getObjectKey());
            metadata.setContentType(guessed != null ? guessed : "application/octet-stream");
        }
        metadata.setContentMD5(base64Md5);
        metadata.setHeader(ObjectMetadata.CONTENT_LENGTH, String.valueOf(data.length));
        StringBuilder etag = new StringBuilder();
        for (byte b : digest) {
            etag.append(String.format("%02X", b & 0xff));
        }
        metadata.setHeader(ObjectMetadata.ETAG, etag.toString());

        File object = objectFile(request);
        File meta = metaFile(request);
        try {
            write(object, data);
            Properties props = new Properties();
            props.putAll(metadata.getRawMetadata());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            props.store(out, null);
            write(meta, out.toByteArray());
        } catch (IOException e) {
            throw new ClientException("cannot store " + request.getObjectKey(), e);
        }
        return new PutObjectResult(metadata);
    }

    @Override
    public HeadObjectResult headObject(HeadObjectRequest request) throws ClientException, ServiceException {
        return new HeadObjectResult(readMetadata(request));
    }

    @Override
    public GetObjectResult getObject(GetObjectRequest request) throws ClientException, ServiceException {
        ObjectMetadata metadata = readMetadata(request);
        try {
            return new GetObjectResult(metadata, new FileInputStream(objectFile(request)));
        } catch (IOException e) {
            throw new ClientException("cannot open " + request.getObjectKey(), e);
        }
    }

    /** Gets the object on a background thread and tells the callback there. */
    @Override
    public OSSAsyncTask<GetObjectResult> asyncGetObject(final GetObjectRequest request,
            final OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
        FutureTask<GetObjectResult> task = new FutureTask<GetObjectResult>(new Callable<GetObjectResult>() {
            @Override
            public GetObjectResult call() throws Exception {
                GetObjectResult result;
                try {
                    result = getObject(request);
                } catch (ClientException e) {
                    if (callback != null) {
                        callback.onFailure(request, e, null);
                    }
                    throw e;
                } catch (ServiceException e) {
                    if (callback != null) {
                        callback.onFailure(request, null, e);
                    }
                    throw e;
                }
                if (callback != null) {
                    callback.onSuccess(request, result);
                }
                return result;
            }
        });
        // Each call starts its own daemon thread and hands the task to the caller. The SDK instead
        // runs its async requests on a shared executor.
        Thread thread = new Thread(task, "oss-get-" + request.getObjectKey());
        thread.setDaemon(true);
        thread.start();
        return new OSSAsyncTask<GetObjectResult>(task);
    }

    private ObjectMetadata readMetadata(OSSRequest request) throws ClientException, ServiceException {
        File meta = metaFile(request);
        if (!meta.isFile()) {
            throw new ServiceException(404, "The specified key does not exist.", "NoSuchKey");
        }
        Properties props = new Properties();
        try {
            InputStream in = new FileInputStream(meta);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ClientException("cannot read the headers of " + request.getObjectKey(), e);
        }
        ObjectMetadata metadata = new ObjectMetadata();
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            metadata.setHeader((String) e.getKey(), (String) e.getValue());
        }
        return metadata;
    }

    private File objectFile(OSSRequest request) {
        return new File(new File(mObjects, request.getBucketName()), checkedKey(request.getObjectKey()));
    }

    private File metaFile(OSSRequest request) {
        return new File(new File(mMeta, request.getBucketName()), checkedKey(request.getObjectKey()));
    }

    /** OSS object keys are relative ("dir/name.jpg"): no leading slash, and here no ".." either. */
    private static String checkedKey(String key) {
        if (key == null || key.isEmpty() || key.startsWith("/") || key.startsWith("\\")
                || ("/" + key + "/").contains("/../")) {
            throw new IllegalArgumentException("The object key is invalid: " + key);
        }
        return key;
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
