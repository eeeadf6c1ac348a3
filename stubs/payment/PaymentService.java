package payment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the payment service behind orders (not a real billing service). It records each
 * order handed to it and answers unpaid; only a test's own call to setPaid may make it answer paid.
 */
public class PaymentService {
    public static final List<String> orders = new ArrayList<>();
    private static boolean paid;

    public static void setPaid(boolean paid) {
        PaymentService.paid = paid;
    }

    public static boolean pay(String appId, String userId, String productId, String productName, int price) {
        orders.add(appId + "|" + userId + "|" + productId + "|" + productName + "|" + price);
        return paid;
    }
}
