package app.display;

import java.util.ArrayList;
import java.util.List;

import app.push.subscription.Connection2;
import app.push.subscription.Icon;
import app.push.subscription.RouteMessage;
import app.push.subscription.LineProduct;

/**
 * A line product as shown in line lists: the wrapped product, its line id and product id (pid)
 * for line detail requests, its status and the ids of the messages about it.
 */
public class LineProductModel implements LineProduct {

    public final LineProduct product;
    public final String lineId;
    public final String pid;
    /** The ids a line detail request can use, line id first; empty when the product has none. */
    public final List<String> lines = new ArrayList<>();
    public final Connection2 lineStatus;
    public List<String> himMessageIds = new ArrayList<>();

    public LineProductModel(LineProduct product) {
        this.product = product;
        this.lineId = product.getLineId();
        this.pid = product.getCode();
        if (lineId != null && !lineId.isEmpty()) {
            lines.add(lineId);
        }
        if (pid != null && !pid.isEmpty()) {
            lines.add(pid);
        }
        this.lineStatus = product.getProductStatus();
    }

    @Override
    public String getCode() {
        return product.getCode();
    }

    @Override
    public int getProductClass() {
        return product.getProductClass();
    }

    @Override
    public String getNumber() {
        return product.getNumber();
    }

    @Override
    public String getDescription() {
        return product.getDescription();
    }

    @Override
    public Icon getIcon() {
        return product.getIcon();
    }

    @Override
    public String getName() {
        return product.getName();
    }

    @Override
    public String getCategory() {
        return product.getCategory();
    }

    @Override
    public String getOperator() {
        return product.getOperator();
    }

    @Override
    public Connection2 getProductStatus() {
        return lineStatus;
    }

    @Override
    public String getLineId() {
        return product.getLineId();
    }

    @Override
    public String getLine() {
        return product.getLine();
    }

    @Override
    public String getAdminCode() {
        return product.getAdminCode();
    }

    @Override
    public RouteMessage getMessage(int i) {
        return product.getMessage(i);
    }

    @Override
    public int getMessageCount() {
        return product.getMessageCount();
    }
}
