package mx.talrilix.model;

import com.google.gson.annotations.Expose;

/**
 * A card stored with the payment gateway (legacy card list): its subscription id, which pays and
 * deletes it, its type code ("001" Visa, "003" Amex, others MasterCard), its last four digits
 * and expiry, and whether it is the selected card.
 */
public class CvCyberToken {

    @Expose
    private String subscriptionId;
    @Expose
    private String cardType;
    @Expose
    private String cardDigits;
    @Expose
    private String cardMonth;
    @Expose
    private String cardYear;
    private boolean selected = false;

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardDigits() {
        return cardDigits;
    }

    public String getCardMonth() {
        return cardMonth;
    }

    public String getCardYear() {
        return cardYear;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The legacy card of a card that requestToken/ lists (CardsResponse holds them as Tarjeta): the token is its
     * subscription id and ends in the card's last four digits.
     */
    public static CvCyberToken of(Tarjeta tarjeta) {
        CvCyberToken card = new CvCyberToken();
        String token = tarjeta.getToken() == null ? "" : tarjeta.getToken();
        card.subscriptionId = token;
        card.cardType = tarjeta.getCardType();
        card.cardDigits = token.substring(Math.max(token.length() - 4, 0));
        card.cardMonth = tarjeta.getExpirationMonth();
        card.cardYear = tarjeta.getExpirationYear();
        return card;
    }
}
