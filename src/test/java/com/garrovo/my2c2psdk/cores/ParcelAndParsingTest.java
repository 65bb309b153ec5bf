/*
 * Tests how payment data crosses boundaries: a My2c2pSDK request and a My2c2pResponse written to
 * and read back from a Parcel, and XmlResponseHandler driven by a real SAX parser. PaymentLoader
 * is run against a port with no listener and against a local server that cuts its reply short.
 * Both loader failures must come back as a JSONObject with HTTP_error 1 and resCode 501, not as an
 * exception.
 */
package com.garrovo.my2c2psdk.cores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.garrovo.my2c2psdk.network.PaymentLoader;
import com.garrovo.my2c2psdk.utils.XmlResponseHandler;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class ParcelAndParsingTest {

    @Test
    public void requestSurvivesAParcel() {
        // Starts from PaymentActivityTest's shared request, whose merchant ID the copy is checked
        // against. Fields of enum, int, double, boolean and String type are then changed.
        My2c2pSDK sdk = PaymentActivityTest.paymentUiRequest();
        sdk.paymentChannel = My2c2pSDK.PaymentChannel.MASTER_PASS;
        sdk.installmentPeriod = 6;
        sdk.maxAccumulateAmt = 99.5;
        sdk.productionMode = true;
        sdk.additionalInfo2 = "last";
        Parcel parcel = Parcel.obtain();
        sdk.writeToParcel(parcel, 0);
        // Rewinds the parcel, since writing leaves the position at the end and createFromParcel
        // would read nothing.
        parcel.setDataPosition(0);
        My2c2pSDK copy = My2c2pSDK.CREATOR.createFromParcel(parcel);
        assertEquals("JT01", copy.merchantID);
        assertEquals(My2c2pSDK.PaymentChannel.MASTER_PASS, copy.paymentChannel);
        assertEquals(6, copy.installmentPeriod);
        assertEquals(99.5, copy.maxAccumulateAmt, 0);
        // recurring is not set here and must come back false. Any shift between write order and
        // read order would break these values.
        assertEquals(true, copy.productionMode && copy.paymentUI);
        assertFalse(copy.recurring);
        assertEquals("last", copy.additionalInfo2);
    }

    @Test
    public void responseFromJsonSurvivesAParcelWithoutItsCookies() throws Exception {
        // amt stays the 12-digit string. tranRef, absent from the JSON, reads back as an empty
        // string.
        JSONObject json = new JSONObject().put("respCode", "00").put("amt", "000000150000")
                .put("status", "A").put("bankName", "KBZ").put("cookieDomain", "pay.example");
        My2c2pResponse response = new My2c2pResponse(json);
        assertEquals("000000150000", response.getAmount());
        assertEquals("pay.example", response.getCookieDomain());
        assertEquals("", response.getTranRef());

        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        My2c2pResponse copy = My2c2pResponse.CREATOR.createFromParcel(parcel);
        assertEquals("00", copy.getRespCode());
        assertEquals("A", copy.getStatus());
        assertEquals("KBZ", copy.getBankName());
        // cookieDomain is readable on the response built from JSON but comes back null after the
        // parcel, so it is not carried across.
        assertNull(copy.getCookieDomain());
    }

    @Test
    public void xmlHandlerKeepsNamedElementsInsideTheRoot() throws Exception {
        XmlResponseHandler handler = new XmlResponseHandler(
                new HashSet<>(Arrays.asList("respCode", "amt")), "PaymentResponse");
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        // respCode 99 lies outside PaymentResponse and is dropped. eci is inside but not a key, so
        // it is left out too.
        reader.parse(new InputSource(new StringReader("<Envelope><respCode>99</respCode>"
                + "<PaymentResponse><respCode>00</respCode><amt>000000001500</amt><eci>05</eci></PaymentResponse>"
                + "</Envelope>")));
        JSONObject result = handler.getResult();
        assertEquals("00", result.getString("respCode"));
        assertEquals("000000001500", result.getString("amt"));
        assertFalse(result.has("eci"));
    }

    @Test
    public void loaderReportsAServerThatCannotBeReached() throws Exception {
        // Loopback port 1 usually has no listener, so the connection fails. The last argument is
        // false here and true in the next test, and both give the same codes.
        PaymentLoader loader = new PaymentLoader(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/payment",
                Collections.singletonMap("payment_xml", "<PaymentRequest/>"), false);
        JSONObject result = loader.loadInBackground();
        assertEquals("1", result.getString("HTTP_error"));
        assertEquals("501", result.getString("resCode"));
    }

    @Test
    public void loaderReportsAReplyCutShort() throws Exception {
        // Port 0 lets the system pick a free port, read back from getAddress() to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Reads the whole request first, so the upload completes and the failure comes from
            // the short reply.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 100); // promises 100 bytes, sends 7, then hangs up
            exchange.getResponseBody().write("partial".getBytes(StandardCharsets.US_ASCII));
            exchange.close();
        });
        server.start();
        try {
            PaymentLoader loader = new PaymentLoader(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/payment",
                    Collections.singletonMap("payment_xml", "<PaymentRequest/>"), true);
            JSONObject result = loader.loadInBackground();
            assertEquals("1", result.getString("HTTP_error"));
            assertEquals("501", result.getString("resCode"));
        } finally {
            // stop(0) shuts the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }
}
