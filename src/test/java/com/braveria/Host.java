package com.braveria;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * The host's part that the device plays: the content providers it creates at start, and a test's
 * own small database file for the stand-in to serve.
 */
final class Host {

    private Host() {
    }

    /** Creates Picasso's provider, as the device does at start, and serves the given JSON tree. */
    static void start(String databaseJson) throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.braveria.com.squareup.picasso");
        // FileProvider keeps each authority's roots for the life of the process, as a device's
        // process would; here each test has directories of its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), databaseJson.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }
}
