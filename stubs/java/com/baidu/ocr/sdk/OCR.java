// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk.OCR) and its cloud service: the "recognised"
// words are the JSON answer carried in the picture's own PNG text chunk (the first tEXt entry,
// its text read as UTF-8, else Latin-1). A picture without one (or not a PNG) is answered with
// OCRError. The picture is read when the call is made; answers come on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.sdk.utils.IDCardResultParser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class OCR {
    private static final OCR instance = new OCR();
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static OCR getInstance() {
        return instance;
    }

    /** Issues a token valid for 30 days. */
    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        // The token is a random value made on the device, while the Baidu SDK obtains its token
        // from Baidu's authorization service using the app's license or API keys.
        final AccessToken token = new AccessToken(UUID.randomUUID().toString(),
                System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(token);
            }
        });
    }

    public void recognizeIDCard(IDCardParams params, final OnResultListener<IDCardResult> listener) {
        try {
            final IDCardResult result = new IDCardResultParser(params.getIdCardSide()).parse(readText(params.getImageFile()));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                }
            });
        } catch (OCRError e) {
            answerError(listener, e);
        }
    }

    public void recognizeDrivingLicense(OcrRequestParams params, final OnResultListener<OcrResponseResult> listener) {
        try {
            final OcrResponseResult result = new OcrResponseResult();
            result.setJsonRes(readText(params.getImageFile()));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                }
            });
        } catch (OCRError e) {
            answerError(listener, e);
        }
    }

    public void recognizeVehicleLicense(OcrRequestParams params, final OnResultListener<OcrResponseResult> listener) {
        // A vehicle licence is read exactly like a driving licence here, from the picture's
        // embedded text, while the SDK sends each kind to its own recognition endpoint with its
        // own result fields.
        recognizeDrivingLicense(params, listener);
    }

    private void answerError(final OnResultListener<?> listener, final OCRError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /** The text of the picture's first PNG tEXt chunk. */
    private static String readText(File file) throws OCRError {
        if (file == null) {
            throw new OCRError(216200, "empty image");
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] signature = new byte[8];
            in.readFully(signature);
            if (!Arrays.equals(signature, PNG_SIGNATURE)) {
                throw new OCRError(216201, "image format error");
            }
            while (true) {
                int length = in.readInt();
                byte[] type = new byte[4];
                in.readFully(type);
                byte[] data = new byte[length];
                in.readFully(data);
                in.readInt();
                String name = new String(type, StandardCharsets.US_ASCII);
                if ("tEXt".equals(name)) {
                    int sep = 0;
                    while (sep < data.length && data[sep] != 0) {
                        sep++;
                    }
                    byte[] text = Arrays.copyOfRange(data, Math.min(sep + 1, data.length), data.length);
                    try {
                        return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(text)).toString();
                    } catch (CharacterCodingException e) {
                        return new String(text, StandardCharsets.ISO_8859_1);
                    }
                }
                if ("IEND".equals(name)) {
                    throw new OCRError(216630, "recognize error: no text in image");
                }
            }
        } catch (IOException e) {
            throw new OCRError(216630, "recognize error: " + e.getMessage(), e);
        }
    }
}
