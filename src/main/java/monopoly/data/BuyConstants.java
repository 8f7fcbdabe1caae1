package monopoly.data;

/**
 * Покупки за золото (money_real): тип покупки и цены по индексу.
 */
public class BuyConstants {
    public static final int BUY_ENERGY = 0;
    public static final int BUY_MAFIA = 1;
    public static final int BUY_VIP = 2;
    public static final int BUY_BONUS = 3;

    /** бонус на 1 день, 7 дней, 30 дней, на одну игру */
    public static final int[] BUY_PRICES = {10, 50, 150, 2};

    public static final int[] ENERGY_PRICES = {5, 10, 20};
    public static final int[] ENERGY_VALUES = {10, 25, 60};
}
