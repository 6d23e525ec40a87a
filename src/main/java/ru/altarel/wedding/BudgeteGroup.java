package ru.altarel.wedding;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Named budget group with its items. The costs of the group are the sums of its items' costs,
 * an item's missing cost counting as zero.
 */
public class BudgeteGroup {

	private Long id;
	private String name;
	private ArrayList<BudgeteItem> items = new ArrayList<BudgeteItem>();

	public BudgeteGroup() {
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

	public ArrayList<BudgeteItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<BudgeteItem> items) {
		this.items = items;
	}

	public BigDecimal getRealCost() {
		BigDecimal sum = BigDecimal.ZERO;
		for (BudgeteItem item : items) {
			if (item.getRealCost() != null) sum = sum.add(item.getRealCost());
		}
		return sum;
	}

	public BigDecimal getApproxCost() {
		BigDecimal sum = BigDecimal.ZERO;
		for (BudgeteItem item : items) {
			if (item.getApproxCost() != null) sum = sum.add(item.getApproxCost());
		}
		return sum;
	}

	/**
	 * The group spinner of the item editor shows the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
