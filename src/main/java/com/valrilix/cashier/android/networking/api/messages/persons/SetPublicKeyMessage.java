/*
 * Describes the setPublicKey request of the persons group: it writes a store-type element holding
 * the fixed text 2 and a pubkey element holding the key from the request parameters. It reads
 * nothing from the reply, so the ResponseParameters built in the constructor stay as created.
 */
package com.valrilix.cashier.android.networking.api.messages.persons;

import com.valrilix.cashier.android.networking.api.messages.PersonsMessage;
import com.valrilix.cashier.android.networking.api.parameters.request.persons.SetPublicKeyRequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.util.xml.XMLBuilder;

public class SetPublicKeyMessage extends PersonsMessage<SetPublicKeyRequestParameters, ResponseParameters> {

    public SetPublicKeyMessage(SetPublicKeyRequestParameters setPublicKeyRequestParameters) {
        super(setPublicKeyRequestParameters, new ResponseParameters());
    }

    @Override
    public void buildMessage(XMLBuilder xmlBuilder, SetPublicKeyRequestParameters parameters) {
        // Each tag is closed with up(), so store-type and pubkey are written as siblings under the
        // same parent.
        xmlBuilder.tag("store-type").t("2").up()
                .tag("pubkey").t(parameters.getPubKey()).up();
    }

    @Override
    public void parseMessage(XmlPullParser pullParser, ResponseParameters responseParameters) throws Exception {
    }

    @Override
    public String getMessageName() {
        return "setPublicKey";
    }
}
