// Stand-in for the payment gateway (POST /xmlgate/xml.jsp) and the certificate-update server
// (GET /cert/...), which cannot be had here: one HTTPS server on port 443 of this machine, its
// certificate chained to the stand-in root CA that is the app's res/raw/root. It answers from the
// data in gateway.xml and from its own state: registered keys, balances and payments.
// Run it alone (as root, for port 443): see the README.
package com.valrilix.cashier.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GatewayServer {
    public static final int PORT = 443;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final int PAGE = 500;

    private static GatewayServer sRunning;

    private final File mDir;
    private final HttpsServer mServer;
    private Document mData;
    private final Map<String, PublicKey> mKeys = new HashMap<>();
    private final Map<String, BigDecimal> mBalances = new HashMap<>();
    private final List<Payment> mPayments = new ArrayList<>();
    private long mNextUid;

    /** One payment as the gateway keeps it. */
    public static class Payment {
        public long uid;
        public long id;
        public String terminal;
        public String agent;
        public long provider;
        public String providerName;
        public String account;
        public final Map<String, String> extras = new HashMap<>();
        public BigDecimal fromAmount;
        public BigDecimal toAmount;
        public long receiptId;
        public String receiptDate;
        public long txnDate;
        public Long paymentDate;
        public int status;
        public int errorCode;
    }

    private GatewayServer(File dir) throws Exception {
        mDir = dir;
        reset();
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", readKey(new File(dir, "server.key")), new char[0],
                new Certificate[]{readCertificate("server.pem"), readCertificate("ca.pem")});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, new char[0]);
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(PORT), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/cert/", this::handleCert);
        mServer.createContext("/xmlgate/xml.jsp", this::handleGateway);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    /** Starts the server once per process, or resets the running one to the data file. */
    public static synchronized GatewayServer start() throws Exception {
        if (sRunning == null) {
            sRunning = new GatewayServer(new File(System.getProperty("stubs.server.dir", "stubs/server")));
        } else {
            sRunning.reset();
        }
        return sRunning;
    }

    /** Stops the server, as if it were down; start() brings up a new one with fresh state. */
    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in gateway and certificate-update server on port " + PORT);
    }

    /** Reloads gateway.xml and forgets keys and payments. */
    public synchronized void reset() throws Exception {
        mData = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(mDir, "gateway.xml"));
        mKeys.clear();
        mBalances.clear();
        mPayments.clear();
        mNextUid = 1000;
        for (Element agent : children(mData.getDocumentElement(), "agent")) {
            mBalances.put(agent.getAttribute("id"), new BigDecimal(agent.getAttribute("balance")));
        }
    }

    public synchronized List<Payment> getPayments() {
        return new ArrayList<>(mPayments);
    }

    public synchronized BigDecimal getBalance(String agent) {
        return mBalances.get(agent);
    }

    // ---------------------------------------------------------------- certificate-update server

    private void handleCert(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring("/cert/".length());
        byte[] index = "<?xml version=\"1.0\" encoding=\"utf-8\"?><files><file>root.pem</file></files>".getBytes(StandardCharsets.UTF_8);
        byte[] body;
        if ("index.xml".equals(file)) {
            body = index;
        } else if ("index.sha".equals(file)) {
            body = hex(sha256(concat(index, Files.readAllBytes(new File(mDir, "ca.pem").toPath())))).getBytes(StandardCharsets.UTF_8);
        } else if ("root.pem".equals(file)) {
            body = Files.readAllBytes(new File(mDir, "ca.pem").toPath());
        } else {
            body = null;
        }
        send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
    }

    // ---------------------------------------------------------------- gateway

    private void handleGateway(HttpExchange exchange) throws IOException {
        byte[] request = exchange.getRequestBody().readAllBytes();
        byte[] response;
        try {
            synchronized (this) {
                response = serialize(answer(request, exchange.getRequestHeaders().getFirst("X-Digital-Sign"),
                        exchange.getRequestHeaders().getFirst("X-Digital-Sign-Login")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        send(exchange, 200, response);
    }

    private Document answer(byte[] body, String signature, String signLogin) throws Exception {
        Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement();
        Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element response = out.createElement("response");
        out.appendChild(response);

        Element auth = child(request, "auth");
        Element login;
        if (auth != null) {
            login = find("login", "name", auth.getAttribute("login"));
            if (login == null || !hex(md5(login.getAttribute("password"))).equals(auth.getAttribute("sign"))) {
                return refuse(response, 150);
            }
        } else {
            login = find("login", "name", signLogin);
            PublicKey key = signLogin == null ? null : mKeys.get(signLogin);
            if (login == null || key == null || signature == null || !verify(key, body, signature)) {
                return refuse(response, 300);
            }
        }
        String terminal = child(request, "client") == null ? null : child(request, "client").getAttribute("terminal");
        if (!login.getAttribute("terminal").equals(terminal)) {
            return refuse(response, 155);
        }

        response.setAttribute("result", "0");
        for (Element category : children(request, null)) {
            if ("auth".equals(category.getTagName()) || "client".equals(category.getTagName())) continue;
            Element replies = out.createElement(category.getTagName());
            response.appendChild(replies);
            for (Element message : children(category, null)) {
                Element reply = out.createElement(message.getTagName());
                reply.setAttribute("result", "0");
                replies.appendChild(reply);
                answerMessage(message, reply, login);
            }
        }
        return out;
    }

    private Document refuse(Element response, int code) {
        response.setAttribute("result", Integer.toString(code));
        response.setTextContent(resultText(code));
        return response.getOwnerDocument();
    }

    private void answerMessage(Element message, Element reply, Element login) throws Exception {
        Element data = mData.getDocumentElement();
        String agentId = login.getAttribute("agent");
        String terminalId = login.getAttribute("terminal");
        switch (message.getTagName()) {
            case "getBalance":
                text(reply, "balance", mBalances.get(agentId).toPlainString());
                text(reply, "overdraft", find("agent", "id", agentId).getAttribute("overdraft"));
                text(reply, "agent-id", agentId);
                break;
            case "getAgentInfo": {
                Element agent = (Element) copy(reply, find("agent", "id", agentId));
                agent.removeAttribute("balance");
                agent.removeAttribute("overdraft");
                break;
            }
            case "getAgents":
                copyChildren(reply, find("subAgents", "agent", agentId));
                break;
            case "setPublicKey":
                if (!"true".equals(login.getAttribute("keys"))) {
                    fail(reply, 152);
                } else {
                    byte[] key = Base64.getDecoder().decode(child(message, "pubkey").getTextContent().trim());
                    mKeys.put(login.getAttribute("name"), KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
                }
                break;
            case "getGroups":
                copyChildren(reply, child(data, "groups"));
                break;
            case "getUIProviders":
                async(reply, children(child(data, "providers"), "provider").size());
                copyChildren(reply, child(data, "providers"));
                break;
            case "checkPaymentRequisites":
                checkPayment(child(message, "payment"), reply);
                break;
            case "addOfflinePayment":
                pay(child(message, "payment"), reply, agentId, terminalId, 2, null);
                break;
            case "authorizePayment":
                pay(child(message, "payment"), reply, agentId, terminalId, 1, "authorization");
                break;
            case "confirmPayment":
                confirm(child(message, "payment"), reply, agentId, terminalId);
                break;
            case "getPayments":
                payments(message, reply, terminalId);
                break;
            case "getNews": {
                long from = Long.parseLong(child(message, "id-from") == null ? "0" : child(message, "id-from").getTextContent().trim());
                for (Element row : children(child(data, "news"), "row")) {
                    if (Long.parseLong(row.getAttribute("news_id")) > from) copy(reply, row);
                }
                break;
            }
            case "getResultCodes":
                copyChildren(reply, child(data, "resultCodes"));
                break;
            case "getCommissionProfiles":
                copyChildren(reply, child(data, "commissionProfiles"));
                break;
            case "getCommissions":
                copyChildren(reply, child(data, "commissions"));
                break;
            case "getConfig":
                copyChildren(reply, child(data, "config"));
                break;
            case "getLastIds": {
                long id = 0, receipt = 0;
                for (Payment p : mPayments) {
                    if (p.terminal.equals(terminalId)) {
                        id = Math.max(id, p.id);
                        receipt = Math.max(receipt, p.receiptId);
                    }
                }
                Element last = reply.getOwnerDocument().createElement("last-payment");
                last.setAttribute("id", Long.toString(id));
                last.setAttribute("receipt-number", Long.toString(receipt));
                reply.appendChild(last);
                break;
            }
            case "getTerminalInfo": {
                Element target = child(message, "target-terminal");
                copy(reply, find("terminal", "id", target == null ? terminalId : target.getTextContent().trim()));
                break;
            }
            default:
                fail(reply, 1);
        }
    }

    /**
     * The account must match the regexp of the provider's control named "account" and, where the
     * provider lists its subscribers (onlineCheck), be one of them.
     */
    private void checkPayment(Element payment, Element reply) {
        Element result = paymentReply(payment, reply);
        Element to = child(payment, "to");
        Element provider = find(mData.getDocumentElement().getElementsByTagName("provider"), "id", to.getAttribute("service"));
        int code = provider == null ? 301 : accountError(provider, to.getAttribute("account"));
        boolean listed = false;
        Element subscriber = null;
        for (Element check : children(mData.getDocumentElement(), "onlineCheck")) {
            if (!check.getAttribute("provider").equals(to.getAttribute("service"))) continue;
            listed = true;
            if (check.getAttribute("account").equals(to.getAttribute("account"))) subscriber = check;
        }
        if (code == 0 && listed && subscriber == null) code = 5;
        if (code != 0) {
            result.setAttribute("result", Integer.toString(code));
            result.setAttribute("status", "0");
            return;
        }
        result.setAttribute("result", "0");
        result.setAttribute("status", "3");
        copyChildren(result, subscriber);
    }

    private int accountError(Element provider, String account) {
        NodeList controls = provider.getElementsByTagName("control");
        for (int i = 0; i < controls.getLength(); i++) {
            Element control = (Element) controls.item(i);
            if ("account".equals(control.getAttribute("name")) && !control.getAttribute("regexp").isEmpty()) {
                String regexp = control.getAttribute("regexp").replace("\\\\", "\\");
                if (account == null || !Pattern.compile(regexp).matcher(account).matches()) return 4;
            }
        }
        return 0;
    }

    /**
     * Records a payment with the given status. A payment id this terminal already used answers
     * the stored payment again. A refused payment is recorded as failed.
     */
    private void pay(Element payment, Element reply, String agentId, String terminalId, int status, String extras) {
        Element result = paymentReply(payment, reply);
        long id = Long.parseLong(payment.getAttribute("id"));
        Payment p = findPayment(terminalId, id);
        if (p == null) {
            Element to = child(payment, "to");
            Element provider = find(mData.getDocumentElement().getElementsByTagName("provider"), "id", to.getAttribute("service"));
            p = new Payment();
            p.uid = mNextUid++;
            p.id = id;
            p.terminal = terminalId;
            p.agent = agentId;
            p.provider = Long.parseLong(to.getAttribute("service"));
            p.providerName = provider == null ? null : provider.getAttribute("sName");
            p.account = to.getAttribute("account");
            Element sent = child(payment, "extras");
            for (int i = 0; sent != null && i < sent.getAttributes().getLength(); i++) {
                p.extras.put(sent.getAttributes().item(i).getNodeName(), sent.getAttributes().item(i).getNodeValue());
            }
            p.fromAmount = new BigDecimal(child(payment, "from").getAttribute("amount"));
            p.toAmount = new BigDecimal(to.getAttribute("amount"));
            Element receipt = child(payment, "receipt");
            p.receiptId = receipt == null ? 0 : Long.parseLong(receipt.getAttribute("id"));
            p.receiptDate = receipt == null ? null : receipt.getAttribute("date");
            p.txnDate = System.currentTimeMillis();
            p.errorCode = provider == null ? 301 : accountError(provider, p.account);
            if (p.errorCode == 0 && status == 2) p.errorCode = debit(p);
            p.status = p.errorCode == 0 ? status : 0;
            mPayments.add(p);
        }
        result.setAttribute("result", Integer.toString(p.errorCode));
        result.setAttribute("status", Integer.toString(p.status));
        if (extras != null && p.errorCode == 0) {
            copyChildren(result, find(extras, "provider", Long.toString(p.provider)));
        }
    }

    private void confirm(Element payment, Element reply, String agentId, String terminalId) {
        Element result = paymentReply(payment, reply);
        Payment p = findPayment(terminalId, Long.parseLong(payment.getAttribute("id")));
        if (p == null) {
            result.setAttribute("result", "210");
            result.setAttribute("status", "0");
            return;
        }
        if (p.status == 1) {
            p.errorCode = debit(p);
            p.status = p.errorCode == 0 ? 2 : 0;
        }
        result.setAttribute("result", Integer.toString(p.errorCode));
        result.setAttribute("status", Integer.toString(p.status));
    }

    /** Lowers the agent's balance, which may go down to minus the overdraft. */
    private int debit(Payment p) {
        BigDecimal balance = mBalances.get(p.agent);
        BigDecimal overdraft = new BigDecimal(find("agent", "id", p.agent).getAttribute("overdraft"));
        if (balance.add(overdraft).compareTo(p.fromAmount) < 0) return 220;
        mBalances.put(p.agent, balance.subtract(p.fromAmount));
        p.paymentDate = System.currentTimeMillis();
        return 0;
    }

    private void payments(Element message, Element reply, String terminalId) {
        Long provider = message.getElementsByTagName("provider").getLength() == 0 ? null
                : Long.parseLong(message.getElementsByTagName("provider").item(0).getTextContent().trim());
        String terminal = textOf(message, "terminal");
        String account = textOf(message, "account-number");
        String txn = textOf(message, "trm-txn-id");
        long from = instant(textOf(message, "date-from"), Long.MIN_VALUE);
        long to = instant(textOf(message, "date-to"), Long.MAX_VALUE);
        List<Payment> found = new ArrayList<>();
        for (Payment p : mPayments) {
            if (!p.terminal.equals(terminal == null ? terminalId : terminal)) continue;
            if (provider != null && p.provider != provider) continue;
            if (account != null && !account.equals(p.account)) continue;
            if (txn != null && !txn.equals(Long.toString(p.id))) continue;
            if (p.txnDate < from || p.txnDate > to) continue;
            found.add(p);
        }
        async(reply, found.size());
        for (Payment p : found) {
            Element row = reply.getOwnerDocument().createElement("row");
            row.setAttribute("uid", Long.toString(p.uid));
            row.setAttribute("id", Long.toString(p.id));
            row.setAttribute("operator-id", "0");
            row.setAttribute("trm-id", p.terminal);
            row.setAttribute("error-code", Integer.toString(p.errorCode));
            row.setAttribute("status", Integer.toString(p.status));
            row.setAttribute("from-amount", p.fromAmount.toPlainString());
            row.setAttribute("to-amount", p.toAmount.toPlainString());
            row.setAttribute("from-agt-id", p.agent);
            row.setAttribute("to-prv-id", Long.toString(p.provider));
            if (p.providerName != null) row.setAttribute("to-prv-short-name", p.providerName);
            if (p.account != null) row.setAttribute("to-account", p.account);
            row.setAttribute("receipt-id", Long.toString(p.receiptId));
            if (p.receiptDate != null) row.setAttribute("receipt-date", p.receiptDate);
            row.setAttribute("txn-date", date(p.txnDate));
            if (p.paymentDate != null) row.setAttribute("payment-date", date(p.paymentDate));
            reply.appendChild(row);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Async messages are answered at once: queue id, status 3 (done) and the row count. */
    private void async(Element reply, int count) {
        reply.setAttribute("quid", Long.toString(mNextUid));
        reply.setAttribute("status", "3");
        reply.setAttribute("count", Integer.toString(Math.min(count, PAGE)));
    }

    private Element paymentReply(Element payment, Element reply) {
        Element result = reply.getOwnerDocument().createElement("payment");
        result.setAttribute("id", payment.getAttribute("id"));
        reply.appendChild(result);
        return result;
    }

    private Payment findPayment(String terminal, long id) {
        for (Payment p : mPayments) {
            if (p.terminal.equals(terminal) && p.id == id) return p;
        }
        return null;
    }

    private void fail(Element reply, int code) {
        reply.setAttribute("result", Integer.toString(code));
        reply.setAttribute("result-description", resultText(code));
    }

    private String resultText(int code) {
        Element row = find(child(mData.getDocumentElement(), "resultCodes").getElementsByTagName("row"), "err_id", Integer.toString(code));
        return row == null ? "Error " + code : row.getAttribute("err_text");
    }

    private static long instant(String text, long otherwise) {
        if (text == null) return otherwise;
        try {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (Exception e) {
            return LocalDateTime.parse(text.substring(0, 19)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
    }

    private static String date(long ms) {
        return DATE.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()));
    }

    private Element find(String tag, String attribute, String value) {
        return find(mData.getDocumentElement().getElementsByTagName(tag), attribute, value);
    }

    private static Element find(NodeList nodes, String attribute, String value) {
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (e.getAttribute(attribute).equals(value)) return e;
        }
        return null;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) result.add((Element) n);
        }
        return result;
    }

    private static Element child(Element parent, String tag) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String textOf(Element message, String tag) {
        Element e = child(message, tag);
        return e == null || e.getTextContent().trim().isEmpty() ? null : e.getTextContent().trim();
    }

    private static void text(Element parent, String tag, String text) {
        Element e = parent.getOwnerDocument().createElement(tag);
        e.setTextContent(text);
        parent.appendChild(e);
    }

    private static Node copy(Element parent, Element source) {
        return parent.appendChild(parent.getOwnerDocument().importNode(source, true));
    }

    private static void copyChildren(Element parent, Element source) {
        if (source == null) return;
        for (Element e : children(source, null)) copy(parent, e);
    }

    private static boolean verify(PublicKey key, byte[] body, String signature) {
        try {
            Signature verifier = Signature.getInstance("MD5withRSA");
            verifier.initVerify(key);
            verifier.update(body);
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] serialize(Document document) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Certificate readCertificate(String name) throws Exception {
        return CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(new File(mDir, name).toPath()));
    }

    private static PrivateKey readKey(File file) throws Exception {
        String pem = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
    }

    private static byte[] md5(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
