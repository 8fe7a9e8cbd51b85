/*
 * Constant integer id arrays grouped by widget kind: toolbar, badge, divider, text, tab, drawer,
 * card, switch, button, slider, chip, menu and ripple. The class holds only these public static
 * fields and no methods. Each array lists its ids in ascending order. The arrays are final
 * references, but their elements can still be reassigned, so any code that writes into one changes
 * it for every reader.
 */
package app.json;

public final class AttrIds
{
    public static final int toolbarAttrs[] = {
        16843003 ,
        16843004 ,
        16843006 ,
        16843009 ,
        16843051 ,
        16843313 ,
        2130903490 ,
        2130903491 ,
        2130903492
    };

    public static final int badgeAttrs[] = {
        2130903417
    };

    public static final int dividerAttrs[] = {
        2130904024
    };

    public static final int textAttrs[] = {
        16842930 ,
        16843049 ,
        2130903481 ,
        2130903483 ,
        2130903484 ,
        2130903487 ,
        2130903488 ,
        2130903489
    };
    
    public static final int tabAttrs[] = {
        2130903467 ,
        2130903468 ,
        2130903469 ,
        2130903470 ,
        2130903471
    };

    public static final int drawerAttrs[] = {
        2130903632 ,
        2130903633 ,
        2130903634
    };

    public static final int cardAttrs[] = {
        2130903133 ,
        2130903799
    };

    public static final int switchAttrs[] = {
        2130903744 ,
        2130903745 ,
        2130903746 ,
        2130903747
    };

    public static final int buttonAttrs[] = {
        2130903815 ,
        2130903817 ,
        2130903818
    };

    public static final int sliderAttrs[] = {
        16843037 ,
        2130903135 ,
        2130903136 ,
        2130903310 ,
        2130903734 ,
        2130903757
    };

    public static final int chipAttrs[] = {
        2130903884 ,
        2130903885 ,
        2130903886
    };
    
    public static final int menuAttrs[] = {
        2130903455
    };

    public static final int rippleAttrs[] = {
        2130904025 ,
        2130904026 ,
        2130904027 ,
        2130904028 ,
        2130904029
    };
}
