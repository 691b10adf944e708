// Stand-in for Amazon S3 (the bucket check and multipart upload the app's AWS client makes): a loopback HTTP server writing into a folder.
package standin.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Path-style requests under {@link #endpoint()}: HEAD/GET /bucket (exists or NoSuchBucket), PUT /bucket
 * (create), POST /bucket/key?uploads (initiate), PUT /bucket/key?partNumber=N&uploadId=U (a part, ETag =
 * md5 of its bytes), POST /bucket/key?uploadId=U (complete: the listed parts joined into the object) and
 * DELETE /bucket/key?uploadId=U (abort). A bucket is a folder below the root; parts of an open upload
 * wait in root/.uploads/U. Signatures are not checked; aws-chunked bodies are decoded.
 */
public final class S3Server {
    private static final Pattern PART = Pattern.compile("<Part>\\s*<PartNumber>(\\d+)</PartNumber>\\s*<ETag>([^<]*)</ETag>\\s*</Part>");

    /** One request as the server saw it. */
    public static final class Recorded {
        public final String method;
        /** bucket/key (path-style), without the leading slash. */
        public final String path;
        public final Map<String, String> query;
        public final long bodyLength;
        public final int status;

        Recorded(String method, String path, Map<String, String> query, long bodyLength, int status) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.bodyLength = bodyLength;
            this.status = status;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + " -> " + status;
        }
    }

    private static final class Upload {
        final String bucket, key;
        final File dir;

        Upload(String bucket, String key, File dir) {
            this.bucket = bucket;
            this.key = key;
            this.dir = dir;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final File root;
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<Integer, Integer> failingParts = new HashMap<>();
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<>());
    private int nextUpload = 1;

    private S3Server(File root) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "s3-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on a free loopback port, keeping buckets below {@code root}. */
    public static S3Server start(File root) {
        try {
            Files.createDirectories(root.toPath());
            return new S3Server(root);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The endpoint an S3 client is given: "http://127.0.0.1:PORT". */
    public String endpoint() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Tests only: makes a bucket, as PUT /bucket does. */
    public void createBucket(String bucket) {
        new File(root, bucket).mkdirs();
    }

    /** Tests only: drops a bucket with all it holds. */
    public void removeBucket(String bucket) {
        File dir = new File(root, bucket);
        try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
            walk.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException ignored) {
            // no such bucket
        }
    }

    /** Tests only: the next {@code times} uploads of this part number answer 500 InternalError. */
    public synchronized void failPart(int partNumber, int times) {
        failingParts.put(partNumber, times);
    }

    /** The completed object, or null while it does not exist. */
    public File object(String bucket, String key) {
        File f = new File(new File(root, bucket), key);
        return f.isFile() ? f : null;
    }

    /** Ids of multipart uploads initiated and neither completed nor aborted. */
    public synchronized List<String> openUploads() {
        return new ArrayList<>(uploads.keySet());
    }

    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---- HTTP ----

    private static final class Answer {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, String xml) {
            this.status = status;
            this.body = xml == null ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        if (path.startsWith("/")) path = path.substring(1);
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
        if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
            body = unchunk(body);
        }
        int slash = path.indexOf('/');
        String bucket = slash < 0 ? path : path.substring(0, slash);
        String key = slash < 0 || slash == path.length() - 1 ? null : path.substring(slash + 1);
        Answer answer;
        try {
            synchronized (this) {
                answer = answer(method, bucket, key, query, body);
            }
        } catch (RuntimeException e) {
            answer = error(500, "InternalError", String.valueOf(e));
        }
        requests.add(new Recorded(method, path, query, body.length, answer.status));
        ex.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        ex.getResponseHeaders().set("x-amz-request-id", Integer.toHexString(requests.size()));
        for (Map.Entry<String, String> h : answer.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (answer.body.length > 0) ex.getResponseHeaders().set("Content-Type", "application/xml");
        boolean head = method.equals("HEAD");
        ex.sendResponseHeaders(answer.status, head || answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(answer.body);
        }
    }

    private Answer answer(String method, String bucket, String key, Map<String, String> query, byte[] body) {
        File bucketDir = new File(root, bucket);
        // Only an empty name or one starting with a dot is refused. S3 also enforces length and
        // character rules for bucket names, so names it would reject with InvalidBucketName pass
        // here.
        if (bucket.isEmpty() || bucket.startsWith(".")) return error(400, "InvalidBucketName", "The specified bucket is not valid.");
        if (key == null) {
            if (method.equals("PUT")) {
                bucketDir.mkdirs();
                return new Answer(200, null);
            }
            if (!bucketDir.isDirectory()) return error(404, "NoSuchBucket", "The specified bucket does not exist");
            if (method.equals("HEAD")) return new Answer(200, null);
            if (method.equals("GET") && query.containsKey("location")) {
                // The location is always empty. S3 gives that answer only for buckets in us-east-1
                // and otherwise names the bucket's region.
                return new Answer(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><LocationConstraint xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"/>");
            }
            if (method.equals("GET")) {
                // The listing never holds any Contents, even after an object has been completed,
                // whereas S3 lists the bucket's objects.
                return new Answer(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>"
                        + esc(bucket) + "</Name><Prefix></Prefix><MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated></ListBucketResult>");
            }
            // DELETE /bucket ends up here and answers 405, whereas S3 deletes an empty bucket.
            return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
        if (!bucketDir.isDirectory()) return error(404, "NoSuchBucket", "The specified bucket does not exist");
        if (method.equals("POST") && query.containsKey("uploads")) {
            String id = "u" + (nextUpload++) + "-" + Long.toHexString(System.nanoTime());
            File dir = new File(new File(root, ".uploads"), id);
            dir.mkdirs();
            uploads.put(id, new Upload(bucket, key, dir));
            return new Answer(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><InitiateMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Bucket>"
                    + esc(bucket) + "</Bucket><Key>" + esc(key) + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
        }
        String id = query.get("uploadId");
        // Plain object requests, such as PUT, GET or HEAD of a key without uploadId, answer 501
        // here, whereas S3 serves them.
        if (id == null) return error(501, "NotImplemented", "Only multipart uploads are served here.");
        Upload upload = uploads.get(id);
        if (upload == null || !upload.bucket.equals(bucket) || !upload.key.equals(key)) {
            return error(404, "NoSuchUpload", "The specified multipart upload does not exist.");
        }
        switch (method) {
            case "PUT": {
                int part = Integer.parseInt(query.getOrDefault("partNumber", "0"));
                if (part < 1 || part > 10000) return error(400, "InvalidArgument", "Part number must be an integer between 1 and 10000");
                Integer failing = failingParts.get(part);
                if (failing != null && failing > 0) {
                    failingParts.put(part, failing - 1);
                    return error(500, "InternalError", "We encountered an internal error. Please try again.");
                }
                // A Content-MD5 header is not compared with the body, whereas S3 rejects a
                // mismatch with BadDigest.
                write(new File(upload.dir, String.valueOf(part)), body);
                Answer a = new Answer(200, null);
                a.headers.put("ETag", "\"" + hex(md5(body)) + "\"");
                return a;
            }
            case "DELETE":
                uploads.remove(id);
                delete(upload.dir);
                return new Answer(204, null);
            case "POST": {
                Matcher m = PART.matcher(new String(body, StandardCharsets.UTF_8));
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                ByteArrayOutputStream digests = new ByteArrayOutputStream();
                int last = 0, count = 0;
                while (m.find()) {
                    int part = Integer.parseInt(m.group(1));
                    String etag = m.group(2).replace("&quot;", "").replace("\"", "");
                    if (part <= last) return error(400, "InvalidPartOrder", "The list of parts was not in ascending order.");
                    last = part;
                    File f = new File(upload.dir, String.valueOf(part));
                    if (!f.isFile()) return error(400, "InvalidPart", "Part " + part + " was not uploaded.");
                    byte[] bytes = read(f);
                    byte[] md5 = md5(bytes);
                    if (!hex(md5).equals(etag)) return error(400, "InvalidPart", "The ETag of part " + part + " does not match.");
                    joined.write(bytes, 0, bytes.length);
                    digests.write(md5, 0, md5.length);
                    count++;
                }
                // No minimum part size is enforced here. S3 fails completion with EntityTooSmall
                // when any part except the last is under 5 MiB.
                if (count == 0) return error(400, "MalformedXML", "No parts were listed.");
                File object = new File(bucketDir, key);
                object.getParentFile().mkdirs();
                write(object, joined.toByteArray());
                uploads.remove(id);
                delete(upload.dir);
                String etag = hex(md5(digests.toByteArray())) + "-" + count;
                return new Answer(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CompleteMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Location>"
                        + esc(endpoint() + "/" + bucket + "/" + key) + "</Location><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
                        + "</Key><ETag>&quot;" + etag + "&quot;</ETag></CompleteMultipartUploadResult>");
            }
            default:
                // GET with uploadId answers 405 here, whereas S3 answers it with the list of
                // uploaded parts (ListParts).
                return error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        }
    }

    private static Answer error(int status, String code, String message) {
        return new Answer(status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + esc(message)
                + "</Message><RequestId>standin</RequestId><HostId>standin</HostId></Error>");
    }

    /** Decodes an aws-chunked body: "hex-size;chunk-signature=...\r\n" data "\r\n", ending with a 0-size chunk. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < body.length) {
            int eol = i;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String header = new String(body, i, eol - i, StandardCharsets.US_ASCII);
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
            i = eol + 2;
            // Trailing headers after the final chunk, such as a checksum trailer, are dropped
            // without being checked, whereas S3 validates them.
            if (size == 0) break;
            out.write(body, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(File f, byte[] bytes) {
        try {
            Files.write(f.toPath(), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File dir) {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
        dir.delete();
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
