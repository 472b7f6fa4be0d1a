/*
 * Stand-in for the gateway platform: the data by which statement records are matched to receipts.
 */
package kd.ebg.aqap.common.framework.match;

import com.alibaba.fastjson.JSONObject;

import org.jdom2.Element;

public class MatchRule {

    public static MatchRule getInstance() {
        return new MatchRule();
    }

    /**
     * A JSON object of the element's children, name to trimmed text.
     */
    public String getDetailJsonWithStructuredData(Element element) {
        JSONObject json = new JSONObject(true);
        for (Element child : element.getChildren()) {
            json.put(child.getName(), child.getTextTrim());
        }
        return json.toJSONString();
    }

    /**
     * The receipt number of a record: account, date and the record's transSeqNo.
     */
    public String getReceiptNo(String accNo, String transDate, String detailJson) {
        return accNo + "-" + transDate + "-" + JSONObject.parseObject(detailJson).getString("transSeqNo");
    }
}
