package chrono.item;

/**
 * The Timeclock Gear: a crafting and trade item with its tooltip line.
 */
public class ClockworkGearItem extends ItemRegistry.TooltipItem {

    public ClockworkGearItem(Properties properties, String tooltipKey) {
        // All behaviour, the tooltip line included, comes from TooltipItem.
        super(properties, tooltipKey);
    }
}
