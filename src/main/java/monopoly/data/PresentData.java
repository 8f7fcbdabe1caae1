/*
 * Pairs a present id with its price, as stored in presentsTable.
 */
package monopoly.data;

public class PresentData {
    public int presentId;
    public int price;
}
