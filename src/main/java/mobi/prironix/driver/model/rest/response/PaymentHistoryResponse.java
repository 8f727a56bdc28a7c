/*
 * Holds top-up and expense history lists from Gson, either of which may be null, and reports their
 * combined size.
 */
package mobi.prironix.driver.model.rest.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mobi.prironix.driver.model.rest.response.payment.ExpensesHistoryItem;
import mobi.prironix.driver.model.rest.response.payment.TopUpHistoryItem;

public class PaymentHistoryResponse {

    @SerializedName("topUpItems")
    private List<TopUpHistoryItem> topUpItems;

    @SerializedName("expensesItems")
    private List<ExpensesHistoryItem> expensesItems;

    /**
     * Tests only for null, so an empty list still counts as present.
     */
    public boolean isTopUpItemsPresent(){
        return topUpItems != null;
    }

    public List<TopUpHistoryItem> getTopUpItems() {
        return topUpItems;
    }

    public boolean isExpensesItemsPresent(){
        return expensesItems != null;
    }

    public List<ExpensesHistoryItem> getExpensesItems() {
        return expensesItems;
    }

    /**
     * Adds the sizes of whichever lists are non-null. For example, 3 top-ups with no expenses list
     * gives 3, and both missing gives 0.
     */
    public int getTotalCount(){
        int total = 0;
        if(isTopUpItemsPresent()){
            total += topUpItems.size();
        }
        if(isExpensesItemsPresent()){
            total += expensesItems.size();
        }
        return total;
    }
}
