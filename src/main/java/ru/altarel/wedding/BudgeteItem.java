/*
 * Holds one budget line: an id, a name and two BigDecimal amounts, a real cost and an approximate
 * cost, set either through the full constructor or through the setters.
 */
package ru.altarel.wedding;

import java.math.BigDecimal;

public class BudgeteItem {
    private Long id;
    private String name;
    private BigDecimal realCost;
    private BigDecimal approxCost;

    public BudgeteItem() {

    }

    public BudgeteItem(Long id, String name, BigDecimal realCost, BigDecimal approxCost) {
        this.id = id;
        this.name = name;
        this.realCost = realCost;
        this.approxCost = approxCost;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getRealCost() {
        return realCost;
    }

    public void setRealCost(BigDecimal realCost) {
        this.realCost = realCost;
    }

    public BigDecimal getApproxCost() {
        return approxCost;
    }

    public void setApproxCost(BigDecimal approxCost) {
        this.approxCost = approxCost;
    }

    @Override
    public String toString() {
        return getName();
    }
}
