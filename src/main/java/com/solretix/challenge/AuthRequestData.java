package com.solretix.challenge;

import java.io.Serializable;
import java.util.List;

/** A challenge response (CRes) from the card issuer's server, as the challenge screen shows it. */
public class AuthRequestData implements Serializable {
    /**
     * Serializable so the whole response travels as one intent extra.
     */
    public String threeDsServerTransId;
    public String acsCounterAtoS;
    public String acsTransId;
    /**
     * Only "Y" ends the challenge.
     */
    public String challengeCompletionInd;
    public String transStatus;
    public String messageVersion;
    public String sdkTransId;
    public String acsUiType;
    public String acsHtml;
    public String challengeInfoText;
    public String oobContinueLabel;
    public String submitAuthenticationLabel;
    public List<String> challengeSelectInfo;
}
