// Stand-in for the app's remote benefits service and its sign-in (IdP) service, which cannot be had here.
// Every reply is computed from the request and the XML files under the data directory.
package benefitsstub;

import com.sun.net.httpserver.*;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BenefitsServiceStub {
    static { System.setProperty("java.awt.headless", "true"); }
    private static final Map<String, String> ANSWERS = Map.of("What is your favourite colour?", "blue");
    private static final String XML = "application/xml";

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Path dataDir;
    private final Set<String> idpTokens = new HashSet<>(), accessTokens = new HashSet<>();
    private final Map<String, LinkedHashMap<String, Integer>> received = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private int wrongAnswers;

    /** A ConsumerLoginResult; only the fields that were set are written. */
    static class Result {
        int code = 200; String status = "Success", msg, uri, title, idp, fp, lr, fin;
        final StringBuilder reasons = new StringBuilder();
        static Result fail(int code, String status, String msg) { Result r = ok(msg); r.code = code; r.status = status; return r; }
        static Result ok(String msg) { Result r = new Result(); r.msg = msg; return r; }
        Result link(String u, String t) { uri = u; title = t; return this; }
        String toXml() {
            StringBuilder b = new StringBuilder("<ConsumerLoginResult>");
            el(b, "Status", status); el(b, "Message", msg); el(b, "IsSuccessful", "" + (code == 200));
            if (uri != null) el(el(b.append("<Link>"), "Uri", uri), "ScreenTitle", title).append("</Link>");
            if (reasons.length() > 0) b.append("<Reasons>").append(reasons).append("</Reasons>");
            el(b, "IdpToken", idp); el(b, "IdpFingerprintToken", fp); el(b, "LinkedResourceUriAsText", lr); el(b, "FinalizeUri", fin);
            return b.append("</ConsumerLoginResult>").toString();
        }
        static StringBuilder el(StringBuilder b, String n, String v) {
            return v == null ? b : b.append('<').append(n).append('>')
                    .append(v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</").append(n).append('>');
        }
    }

    private BenefitsServiceStub(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BenefitsServiceStub start(int port, Path dataDir) {
        try { return new BenefitsServiceStub(port, dataDir); }
        catch (IOException e) { throw new UncheckedIOException("Cannot listen on port " + port, e); }
    }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public synchronized List<String> receivedLinkedResources(String key) {
        return new ArrayList<>(received.getOrDefault(key, new LinkedHashMap<>()).keySet());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, Path.of(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Benefits service stand-in on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String[] seg = path.replaceAll("^/+|/+$", "").split("/+");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(method.equals("POST") && !path.startsWith("/LinkedResources/") ? new String(body, UTF_8) : null));
            boolean get = method.equals("GET"), post = method.equals("POST"), screen = seg.length == 2 && seg[0].equals("Screens");
            Result r = null;
            if (get && path.equals("/idp/token")) {
                String t = ex.getRequestHeaders().getFirst("X-Idp-Token"), access = null;
                synchronized (this) { if (idpTokens.contains(t)) accessTokens.add(access = UUID.randomUUID().toString()); }
                send(ex, access != null ? 200 : 403, "text/plain", access != null ? access : "declined");
                return;
            } else if (get && screen) {
                String xml = read("screens", seg[1]);
                if (xml != null) { send(ex, 200, XML, xml); return; }
                r = Result.fail(404, "NotFound", "No screen " + seg[1] + ".");
            } else if (get && seg.length >= 2) { // /Documents/A/B -> documents/A-B.xml, /X/Y -> documents/X-Y.xml
                String xml = read("documents", String.join("-", seg[0].equals("Documents") ? Arrays.copyOfRange(seg, 1, seg.length) : seg));
                if (xml != null) { send(ex, 200, XML, fillImage(xml)); return; }
            } else if (post && seg.length >= 2 && seg[seg.length - 1].equals("Accept")) {
                r = Result.ok(acceptMessage(path, form));
            } else if (post && screen) {
                r = postScreen(seg[1], form, ex.getRequestHeaders().getFirst("Authorization"));
            } else if (post && seg[0].equals("LinkedResources") && seg.length == 2) {
                r = upload(seg[1], body.length);
            } else if (post && seg[0].equals("LinkedResources") && seg.length == 3 && seg[2].equals("Finalize")) {
                r = finalizeKey(seg[1]);
            }
            if (r == null) r = Result.fail(404, "NotFound", "Nothing at " + method + " " + path + ".");
            send(ex, r.code, XML, r.toXml());
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, XML, Result.fail(500, "Error", "" + e).toXml()); } catch (IOException ignored) { }
        }
    }

    private static String acceptMessage(String path, Map<String, String> f) {
        if (path.contains("Agreement")) return "Agreement accepted.";
        if (path.contains("Eob")) return "Payment submitted.";
        String what = path.replaceAll(".*/(\\w+)Disclaimer/Accept$", "$1"), a = f.get(what + "Amount");
        return (what.equals(path) ? "Document" : words(what)) + (a == null || a.isBlank() ? "" : " of " + a) + " submitted.";
    }

    /** "HsaDistribution" -> "HSA distribution" */
    private static String words(String camel) {
        String w = camel.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase().replaceFirst("^hsa", "HSA");
        return Character.toUpperCase(w.charAt(0)) + w.substring(1);
    }

    private Result postScreen(String name, Map<String, String> f, String auth) throws Exception {
        synchronized (this) {
            if (auth != null && auth.startsWith("Bearer ") && !accessTokens.contains(auth.substring(7).trim()))
                return Result.fail(401, "InvalidToken", "Your session has expired.");
        }
        String xml = read("screens", name);
        if (xml == null) return Result.fail(404, "NotFound", "No screen " + name + ".");
        Document doc = parse(xml);
        Result bad = Result.fail(422, "FormValidationFailed", "Please correct the marked fields.");
        String linked = null;
        NodeList items = doc.getElementsByTagName("ListItem");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i), input = child(item, "Input"), res = child(input, "LinkedResource");
            String content = text(child(item, "Content")), v = f.get(content);
            if (res != null && linked == null) linked = text(child(res, "Uri"));
            if (text(child(input, "Required")).equals("true") && (v == null || v.isBlank())) {
                String label = text(child(child(child(item, "Lines"), "Line"), "Name"));
                Result.el(Result.el(bad.reasons.append("<Reason>"), "Content", content), "Message",
                        (label.isEmpty() ? content : label) + " is required.").append("</Reason>");
            }
        }
        if (!bad.reasons.isEmpty()) return bad;
        String content = text(child(doc.getDocumentElement(), "Content"));
        Result r = new Result();
        switch (content) {
            case "SignIn": return Result.ok("Signed in as " + f.get("SignInUsername") + ".").link("/Screens/Home", "Home");
            case "MobileAgreementOptions": return Result.ok("Agreement choice saved.");
            case "HsaDistributionOptions", "HsaContributionOptions", "RepaymentOptions": { // link to the amount's disclaimer
                String what = content.replace("Options", "");
                return r.link("/Documents/" + what + "Disclaimer?amount=" + enc(f.get(what + "Amount")), words(what));
            }
            case "DashboardExpensePayEobForm": return r.link("/Screens/DashboardExpensePayEobSummary", "Payment summary");
            case "DashboardExpensePayEobSummary": return r.link("/DashboardExpensePayEob/Disclaimer", "Payment disclaimer");
            case "HsaDistributionAdvanceAccountAffirmation": return r.link("/Documents/HsaDistributionDisclaimer", "HSA distribution");
            case "ElevatePermissionsOptions": r.msg = "Permissions elevated."; r.idp = issueIdp(); return r;
            case "RsaSecurityChallengeOptions": return challenge(doc, f.get("RsaSecurityChallengeAnswer"));
            case "LoginInformationOptions": return Result.ok("Your sign-in details were changed. Please sign in again.");
            case "SecurityQuestionsOptions": return Result.ok("Security questions saved.");
            case "IdpFingerprintTokenAgreementForm": r.msg = "Fingerprint sign-in is on."; r.fp = UUID.randomUUID().toString(); return r;
            case "UploadIdvDocuments":
                if (!"true".equals(f.get("UploadIdvDocument"))) return Result.ok("Attach at least one document.");
                r.msg = "Sending your documents."; r.lr = linked; r.fin = linked + "/Finalize"; return r;
            case "ClaimOptions":
                r.msg = "Claim for " + f.get("ClaimOptionClaimAmountByExpense") + " submitted.";
                if ("true".equals(f.get("ClaimOptionHasAttachedReceipt"))) { r.lr = linked; r.fin = linked + "/Finalize"; }
                return r.link("/Screens/Home", "Home");
            default: return Result.ok(content + " saved.");
        }
    }

    private synchronized String issueIdp() { String t = UUID.randomUUID().toString(); idpTokens.add(t); return t; }

    /** The question is whichever Line Name of the screen the server knows an answer for. */
    private synchronized Result challenge(Document doc, String answer) {
        String expected = null;
        NodeList names = doc.getElementsByTagName("Name");
        for (int i = 0; i < names.getLength() && expected == null; i++) expected = ANSWERS.get(text((Element) names.item(i)));
        if (expected != null && answer != null && expected.equalsIgnoreCase(answer.trim())) {
            wrongAnswers = 0;
            Result r = Result.ok("Security answer accepted."); r.idp = issueIdp(); return r;
        }
        if (++wrongAnswers >= 3) return Result.fail(423, "TwoFactorAuthLoginStatusAccountLockedOut", "Your account is locked.");
        return Result.fail(409, "TwoFactorAuthAnswerStatusAnswerIncorrect", "That answer is not correct.");
    }

    private synchronized Result upload(String key, int size) {
        if (size == 0) return Result.fail(400, "FormValidationFailed", "The file is empty.");
        int n = counters.merge(key, 1, Integer::sum);
        received.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(key + "#" + n, size);
        Result r = new Result(); r.lr = "/LinkedResources/" + key + "/" + n; return r;
    }

    private synchronized Result finalizeKey(String key) {
        Map<String, Integer> files = received.remove(key);
        if (files == null) return Result.fail(409, "NothingToFinalize", "No files were received.");
        return Result.ok(files.size() + " file(s) received.").link("/Screens/Home", "Home");
    }

    /** Fills the document's empty image element with a small JPEG (base64) showing its first words. */
    private static String fillImage(String xml) throws IOException {
        Matcher m = Pattern.compile("<(\\w+AsImageAsBase64String)(\\s*/>|>\\s*</\\1>)").matcher(xml);
        if (!m.find()) return xml;
        Matcher t = Pattern.compile("<(Header|Text|DisclaimersHtml)>([^<]+)<").matcher(xml);
        String words = t.find() ? t.group(2).replaceAll("&lt;.*?&gt;|&\\w+;", " ").trim() : "";
        BufferedImage bi = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bi.createGraphics();
        g.setColor(Color.WHITE); g.fillRect(0, 0, 60, 80);
        g.setColor(Color.BLACK); g.fillRect(0, 0, 60, 6);
        try { g.drawString(words.substring(0, Math.min(8, words.length())), 2, 30); } catch (Throwable noFonts) { }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, "jpg", out);
        String tag = m.group(1), b64 = Base64.getEncoder().encodeToString(out.toByteArray());
        return xml.substring(0, m.start()) + "<" + tag + ">" + b64 + "</" + tag + ">" + xml.substring(m.end());
    }

    private String read(String dir, String name) throws IOException {
        Path p = dataDir.resolve(dir).resolve(name + ".xml");
        return name.matches("[A-Za-z0-9-]+") && Files.isRegularFile(p) ? Files.readString(p) : null;
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
    }

    private static Element child(Element e, String tag) {
        for (Node c = e == null ? null : e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && c.getNodeName().equals(tag)) return (Element) c;
        return null;
    }

    private static String text(Element e) { return e == null ? "" : e.getTextContent().trim(); }

    private static String enc(String s) { return URLEncoder.encode(s == null ? "" : s, UTF_8); }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }
}
