/*
 * Stand-in for the image detection service the app calls (api.visua.com/detect) and for the
 * backend's check of Cypheme photos (part of the stub server): decides from the picture itself.
 */
package com.app.chkfake.stubserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Reads the mean colour of a picture and finds the seeded visual class ("visual_classes": id,
 * name, color [r, g, b], detection_id) nearest to it. The confidence is 1.0 within 8 colour
 * steps of the class colour and falls to 0 at 128 steps further. A picture darker than mean
 * brightness 20 shows no class.
 */
final class ImageCheck {

    /**
     * What was seen in one picture.
     */
    static final class Result {
        int width;
        int height;
        double brightness;
        /**
         * The nearest class, or null when the picture is too dark.
         */
        JsonObject visualClass;
        float confidence;
    }

    private ImageCheck() {
    }

    /**
     * Analyses a JPEG or PNG; null when the bytes are no picture.
     */
    static Result analyse(byte[] data, List<JsonObject> visualClasses) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        Result result = new Result();
        result.width = image.getWidth();
        result.height = image.getHeight();
        int stepX = Math.max(1, result.width / 100);
        int stepY = Math.max(1, result.height / 100);
        double r = 0;
        double g = 0;
        double b = 0;
        int count = 0;
        for (int y = 0; y < result.height; y += stepY) {
            for (int x = 0; x < result.width; x += stepX) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
                count++;
            }
        }
        r /= count;
        g /= count;
        b /= count;
        result.brightness = 0.299 * r + 0.587 * g + 0.114 * b;
        if (result.brightness < 20) {
            return result;
        }
        double best = Double.MAX_VALUE;
        for (JsonObject visualClass : visualClasses) {
            List<String> color = Json.texts(visualClass, "color");
            if (color.size() < 3) {
                continue;
            }
            double dr = r - Double.parseDouble(color.get(0));
            double dg = g - Double.parseDouble(color.get(1));
            double db = b - Double.parseDouble(color.get(2));
            double distance = Math.sqrt(dr * dr + dg * dg + db * db);
            if (distance < best) {
                best = distance;
                result.visualClass = visualClass;
            }
        }
        if (result.visualClass != null) {
            double confidence = 1 - Math.max(0, best - 8) / 128;
            result.confidence = Math.round(Math.max(0, confidence) * 100) / 100f;
        }
        return result;
    }
}
