// 应用服务器替身：基于 BigDecimal 的金额
package nc.vo.pub.lang;

import java.math.BigDecimal;

public class UFDouble implements Comparable<UFDouble> {
    public static final UFDouble ZERO_DBL = new UFDouble("0");
    private final BigDecimal value;

    public UFDouble(String value) {
        this.value = new BigDecimal(value);
    }

    private UFDouble(BigDecimal value) {
        this.value = value;
    }

    public UFDouble sub(UFDouble other) {
        return new UFDouble(value.subtract(other.value));
    }

    public int compareTo(UFDouble other) {
        return value.compareTo(other.value);
    }

    public String toString() {
        return value.toPlainString();
    }
}
