/*
 * Stand-in of the bank's direct-connect front end (and of its file proxy), used to run the plug-in
 * here, on this machine. It is NOT the bank: it keeps a few accounts, files, transfers, batches and
 * statement records in memory and computes every answer from the requests it receives. Its settings
 * (charset, port, balances, protocol numbers, write-off accounts) come from PropertiesConstants.
 */
package bankfront;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import kd.ebg.egf.common.constant.PropertiesConstants;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BankFrontServer {
    /** Field names of a statement record, in the order of the String[] kept per record. */
    private static final String[] STMT = {"ZHANGH", "JIO1JE", "JIEDBZ", "DUIFZH", "DUIFMC", "respond3", "BEIZXX",
            "ZHYODM", "JIOYRQ", "JIOYSJ", "ZHHUYE", "GUIYLS", "CPZNXH"};
    private static final String SEP = "|+|";

    private final String charsetName = setting("charset", "GBK");
    private final Charset charset = Charset.forName(charsetName);
    private final Map<String, BigDecimal> balances = new HashMap<String, BigDecimal>();
    private final Map<String, List<String[]>> statements = new HashMap<String, List<String[]>>();
    private final Map<String, String[]> transfers = new HashMap<String, String[]>(); // ClientPatchID -> {flag, message}
    private final Map<String, String> files = new HashMap<String, String>();          // file name -> content
    private final Map<String, String[]> batches = new HashMap<String, String[]>();    // ClientPatchID -> {result file, YEWUBH}
    private int fileSeq;
    private int serial;
    private int ywSeq;
    private HttpServer server;

    /** A reply that is a top-level error: {@code <Transaction><error>text</error></Transaction>}. */
    private static class BankError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BankError(String message) {
            super(message);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : setting("front.port", "8461").trim());
        int actual = new BankFrontServer().start(port);
        System.out.println("bank front-end stand-in listening on localhost:" + actual);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/ent/")) {
                ent(ex, path.substring("/ent/".length()), query, body);
            } else if (path.equals("/proxy/upload")) {
                files.put(nz(query.get("fileName")), new String(body, charset));
                send(ex, 200, "text/plain; charset=" + charsetName, "OK".getBytes(charset));
            } else if (path.equals("/proxy/download")) {
                String content = files.get(nz(query.get("fileName")));
                if (content == null) {
                    send(ex, 404, "text/plain; charset=" + charsetName,
                            ("file not found: " + query.get("fileName")).getBytes(charset));
                } else {
                    send(ex, 200, "text/plain; charset=" + charsetName, content.getBytes(charset));
                }
            } else {
                send(ex, 404, "text/plain; charset=" + charsetName, ("no such path: " + path).getBytes(charset));
            }
        } finally {
            ex.close();
        }
    }

    private void ent(HttpExchange ex, String name, Map<String, String> q, byte[] body) throws IOException {
        Document reply;
        try {
            if (!name.endsWith(".do")) {
                throw new BankError("未知交易：" + name);
            }
            String code = name.substring(0, name.length() - ".do".length());
            boolean fileCall = code.equals("uploadFile") || code.equals("downloadFile");
            Element req = null;
            if (!fileCall) {
                req = parse(body);
            } else if (new String(body, charset).trim().length() > 0) {
                try {
                    req = parse(body); // the body of a file call is ignored, except for its BatchID
                } catch (JDOMException ignored) {
                    req = null;
                }
            }
            Element data = req == null || req.getChild("TransContent") == null ? null
                    : req.getChild("TransContent").getChild("ReqData");
            Element content;
            if (code.equals("b2e004001")) {
                content = transfer(data);
            } else if (code.equals("b2e004003")) {
                content = transferStatus(data);
            } else if (code.equals("uploadFile")) {
                content = uploadFile(q);
            } else if (code.equals("downloadFile")) {
                String fileName = nz(q.get("fileName"));
                content = files.containsKey(fileName) ? content("0000", "文件已准备")
                        : content("DWN0001", "文件不存在：" + fileName);
            } else if (code.equals("b2e005027")) {
                String acNo = val(data, "AcNo");
                String off = PropertiesConstants.getValue("front.xzAccount." + acNo);
                content = off == null ? content("XZ0001", "账户未开通专属代发：" + acNo)
                        : resp(content("0000", "查询成功"), "AccountOffNo", off);
            } else if (code.equals("b2e005026") || code.equals("b2e005005") || code.equals("b2e005039")) {
                content = batch(code, data);
            } else if (code.equals("b2e005006") || code.equals("b2e005041")) {
                content = batchResult(data);
            } else if (code.equals("b2e004013")) {
                content = statement(val(data, "AcNo"));
            } else {
                throw new BankError("未知交易：" + code);
            }
            Element head = new Element("TransHead");
            Element reqHead = req == null ? null : req.getChild("TransHead");
            head.addContent(el("TransCode", code));
            head.addContent(el("BatchID", reqHead == null ? "" : reqHead.getChildTextTrim("BatchID")));
            Date now = new Date();
            head.addContent(el("JnlDate", fmt("yyyyMMdd", now)));
            head.addContent(el("JnlTime", fmt("HHmmss", now)));
            Element root = new Element("Transaction");
            root.addContent(head);
            root.addContent(content);
            reply = new Document(root);
        } catch (JDOMException e) {
            reply = error("报文格式错误：" + e.getMessage());
        } catch (BankError e) {
            reply = error(e.getMessage());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLOutputter(Format.getPrettyFormat().setEncoding(charsetName)).output(reply, out);
        send(ex, 200, "text/xml; charset=" + charsetName, out.toByteArray());
    }

    // ---- handlers ----

    private Element transfer(Element d) {
        String id = val(d, "ClientPatchID");
        String payer = val(d, "accountNo");
        String toNo = val(d, "toAccountNo");
        String toName = val(d, "toAccountName");
        BigDecimal amount = num(val(d, "amount"));
        String rc = "0000";
        String msg = "交易已受理";
        if (amount == null || amount.signum() <= 0) {
            rc = "B2E004001";
            msg = "交易金额必须大于零";
        } else if (toNo.isEmpty() || toName.isEmpty()) {
            rc = "B2E004005";
            msg = "收款账号或户名为空";
        } else if (balance(payer).compareTo(amount) < 0) {
            rc = "B2E004018";
            msg = "账户余额不足";
        } else {
            String note = val(d, "note");
            String other = val(d, "noteOther");
            book(payer, amount, toNo, toName, val(d, "toBank"), note, other.isEmpty() ? note : other);
        }
        transfers.put(id, rc.equals("0000") ? new String[]{"00", "交易成功"} : new String[]{"01", msg});
        return resp(content(rc, msg), "ClientPatchID", id, "accountNo", payer);
    }

    private Element transferStatus(Element d) {
        String pch = val(d, "ClientPchID");
        String[] state = transfers.get(pch);
        if (state == null) {
            throw new BankError("交易不存在：ClientPchID=" + pch);
        }
        return resp(content("0000", "查询成功"), "ClientPatchID", pch, "NowFlag", state[0],
                "TransferFlag", state[0], "TransferType", state[1]);
    }

    private Element uploadFile(Map<String, String> q) {
        String fileName = nz(q.get("fileName"));
        String content = files.get(fileName);
        if (content == null) {
            return content("UPL0001", "文件不存在：" + fileName);
        }
        String bankName = nz(q.get("transcode")) + "_" + nz(q.get("ClientPatchID")) + "_" + (++fileSeq) + ".txt";
        files.put(bankName, content);
        return resp(content("0000", "文件已接收"), "FileName", bankName);
    }

    private Element batch(String code, Element d) {
        boolean otherBank = code.equals("b2e005039");
        String id = val(d, "ClientPatchID");
        String payer = val(d, otherBank ? "AcNo" : "IssuAcNo");
        BigDecimal total = num(val(d, otherBank ? "TotalAmt" : "Amount"));
        BigDecimal count = num(val(d, "TotalPathes"));
        String fileName = val(d, "FileName");
        String text = files.get(fileName);
        if (text == null) {
            return content("B2E005001", "批量文件不存在：" + fileName);
        }
        if (!val(d, "ProtocolNum").equals(PropertiesConstants.getValue("front.protocolNum." + payer))) {
            return content("B2E005002", "协议号不符");
        }
        if (code.equals("b2e005026")
                && !val(d, "AccountOffNo").equals(PropertiesConstants.getValue("front.xzAccount." + payer))) {
            return content("B2E005003", "核销账号不符");
        }
        List<String[]> lines = new ArrayList<String[]>();
        BigDecimal sum = BigDecimal.ZERO;
        for (String line : text.split("\r?\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] parts = line.split(Pattern.quote(SEP), -1);
            String[] f = new String[Math.max(parts.length, 5)];
            for (int i = 0; i < f.length; i++) {
                f[i] = i < parts.length ? parts[i].trim() : "";
            }
            lines.add(f);
            BigDecimal amount = num(f[2]);
            sum = amount == null ? sum : sum.add(amount);
        }
        if (count == null || count.compareTo(new BigDecimal(lines.size())) != 0
                || total == null || sum.compareTo(total) != 0) {
            return content("B2E005004", "笔数或金额与汇总不符");
        }
        StringBuilder ok = new StringBuilder("listname1:成功明细\n");
        StringBuilder failed = new StringBuilder("listname2:失败明细\n");
        for (String[] f : lines) {
            BigDecimal amount = num(f[2]);
            String reason = null;
            if (amount == null || amount.signum() <= 0) {
                reason = "金额必须大于零";
            } else if (f[1].isEmpty() || f[3].isEmpty()) {
                reason = "收款账号或户名为空";
            } else if (balance(payer).compareTo(amount) < 0) {
                reason = "账户余额不足";
            }
            String row = f[0] + SEP + f[1] + SEP + f[2] + SEP + f[3] + SEP + f[4];
            if (reason == null) {
                book(payer, amount, f[1], f[3], f.length > 5 ? f[5] : "", f[4], f[4]);
                ok.append(row).append('\n');
            } else {
                failed.append(row).append(SEP).append(reason).append('\n');
            }
        }
        String resultName = "RESULT_" + id + "_" + (++fileSeq) + ".txt";
        files.put(resultName, ok.toString() + failed);
        String yewubh = otherBank ? "YW" + fmt("yyyyMMdd", new Date()) + String.format("%06d", ++ywSeq) : null;
        batches.put(id, new String[]{resultName, yewubh});
        Element content = content("0000", "批量已受理");
        return otherBank ? resp(content, "YEWUBH", yewubh) : content;
    }

    private Element batchResult(Element d) {
        String id = val(d, "ClientPatchID");
        String[] batch = batches.get(id);
        if (batch == null) {
            throw new BankError("批次不存在：" + id);
        }
        String yewubh = val(d, "YEWUBH");
        if (!yewubh.isEmpty() && !yewubh.equals(batch[1])) {
            return content("B2E005041", "业务编号不符");
        }
        return resp(content("0000", "查询成功"), "successFile", batch[0]);
    }

    private Element statement(String acNo) {
        Element content = content("0000", "查询成功");
        Element list = new Element("BatchRespList");
        content.addContent(list);
        List<String[]> records = statements.get(acNo);
        String today = fmt("yyyyMMdd", new Date());
        if (records != null) {
            for (String[] r : records) {
                if (r[8].equals(today)) {
                    Element item = new Element("RespData");
                    for (int i = 0; i < STMT.length; i++) {
                        item.addContent(el(STMT[i], r[i]));
                    }
                    list.addContent(item);
                }
            }
        }
        return content;
    }

    // ---- accounts ----

    private BigDecimal balance(String account) {
        BigDecimal balance = balances.get(account);
        if (balance == null) {
            String opening = PropertiesConstants.getValue("front.balance." + account);
            balance = opening == null ? BigDecimal.ZERO : new BigDecimal(opening.trim());
            balances.put(account, balance);
        }
        return balance;
    }

    private void book(String payer, BigDecimal amount, String account, String name, String bank,
                      String note, String summary) {
        BigDecimal after = balance(payer).subtract(amount);
        balances.put(payer, after);
        List<String[]> records = statements.get(payer);
        if (records == null) {
            records = new ArrayList<String[]>();
            statements.put(payer, records);
        }
        Date now = new Date();
        String day = fmt("yyyyMMdd", now);
        records.add(new String[]{payer, two(amount), "0", account, name, bank, note, summary, day,
                fmt("HHmmss", now), two(after), day + String.format("%08d", ++serial),
                String.valueOf(records.size() + 1)});
    }

    // ---- helpers ----

    private static String setting(String key, String fallback) {
        String value = PropertiesConstants.getValue(key);
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    private Element parse(byte[] body) throws JDOMException, IOException {
        return new SAXBuilder().build(new StringReader(new String(body, charset))).getRootElement();
    }

    private static Element content(String rc, String msg) {
        Element content = new Element("TransContent");
        content.addContent(el("ReturnCode", rc));
        content.addContent(el("ReturnMsg", msg));
        return content;
    }

    /** Adds a RespData made of the given name/value pairs to the TransContent. */
    private static Element resp(Element content, String... pairs) {
        Element data = new Element("RespData");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            data.addContent(el(pairs[i], pairs[i + 1]));
        }
        content.addContent(data);
        return content;
    }

    private static Document error(String text) {
        Element root = new Element("Transaction");
        root.addContent(el("error", text));
        return new Document(root);
    }

    private static Element el(String name, String text) {
        return new Element(name).setText(nz(text));
    }

    private static String val(Element data, String name) {
        return data == null ? "" : nz(data.getChildTextTrim(name));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static BigDecimal num(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String two(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String fmt(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    params.put(pair, "");
                } else {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
