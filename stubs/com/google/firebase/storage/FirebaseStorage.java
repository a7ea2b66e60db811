package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Stand-in for Firebase Storage, a server this build can't reach: the bytes are kept as files in
 * the app's files folder (firebase-storage/), and a small HTTP server on this machine's loopback
 * address serves them at their download URLs, which Glide and the image loader open.
 */
public class FirebaseStorage {

    private static FirebaseStorage m_storage;
    private final File m_folder;
    private final ServerSocket m_server;

    private FirebaseStorage() throws IOException {
        m_folder = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage");
        m_server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try (Socket s = m_server.accept()) {
                        serve(s);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "firebase-storage");
        serving.setDaemon(true);
        serving.start();
    }

    public static FirebaseStorage getInstance() {
        if (m_storage == null) {
            try {
                m_storage = new FirebaseStorage();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return m_storage;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The location behind one of this storage's download URLs. */
    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(this, Uri.parse(url).getPath().substring(1));
    }

    File file(String path) {
        return new File(m_folder, path);
    }

    String downloadUrl(String path) {
        return "http://" + m_server.getInetAddress().getHostAddress() + ":" + m_server.getLocalPort() + "/" + path;
    }

    /** Answers "GET /path": the file's bytes, whatever the query, or 404. */
    private void serve(Socket s) throws IOException {
        String[] request = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().split(" ");
        File f = file(request[1].substring(1).split("\\?")[0]);
        OutputStream out = s.getOutputStream();
        if (request[0].equals("GET") && f.isFile()) {
            byte[] body = Files.readAllBytes(f.toPath());
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
            out.write(body);
        } else {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
        }
        out.flush();
    }
}
