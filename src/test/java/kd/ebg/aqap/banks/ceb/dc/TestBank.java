package kd.ebg.aqap.banks.ceb.dc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import bankfront.BankFrontServer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.Sequence;

/**
 * Starts the bank front-end stand-in once, on a free loopback port, and makes sample payments.
 */
public final class TestBank {
    public static final String PAYER = "39010188000012345";
    private static boolean started;

    private TestBank() {
    }

    public static synchronized void start() throws IOException {
        if (!started) {
            System.setProperty("front.port", String.valueOf(new BankFrontServer().start(0)));
            started = true;
        }
    }

    /**
     * A plain corporate payment from PAYER with fresh batch and detail ids, changed by the fields
     * of json.
     */
    public static PaymentInfo payment(String json) {
        JSONObject fields = JSON.parseObject("{bizType:'pay',accNo:'" + PAYER + "',incomeAccNo:'11001020304050',"
                + "incomeAccName:'上海明达贸易有限公司',incomeBankName:'中国工商银行',amount:10,explanation:'货款'}");
        fields.put("bankBatchSeqId", "B" + Sequence.genSequence());
        fields.put("bankDetailSeqId", Sequence.genSequence());
        fields.putAll(JSON.parseObject(json));
        return fields.toJavaObject(PaymentInfo.class);
    }
}
