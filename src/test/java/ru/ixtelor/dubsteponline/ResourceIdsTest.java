/*
 * Walks each nested class of Resources2 by reflection and uses GROUPS to name the matching inner
 * class of R. It then compares every declared field with R's field of the same name, using an
 * array comparison for int[] values such as styleables.
 */
package ru.ixtelor.dubsteponline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

import unnamed.R;
import unnamed.Resources2;

/**
 * Resources2 holds the resource ids that the code was written against; R is what aapt made from
 * src/main/res. Every id of the one must be the same in the other.
 */
public class ResourceIdsTest {
    /**
     * Keys are Resources2's nested class names and values are R's. A nested class missing here
     * gives null, so Class.forName looks for R$null and the test fails.
     */
    private static final Map<String, String> GROUPS = Map.ofEntries(
            Map.entry("Anim", "anim"), Map.entry("Attr", "attr"), Map.entry("Bool", "bool"),
            Map.entry("Color2", "color"), Map.entry("Dimen", "dimen"), Map.entry("Drawable2", "drawable"),
            Map.entry("Id", "id"), Map.entry("Layout", "layout"), Map.entry("Mipmap", "mipmap"),
            Map.entry("Strings", "string"), Map.entry("Style", "style"), Map.entry("Styleable", "styleable"));

    @Test
    public void rHasResources2Ids() throws Exception {
        for (Class<?> group : Resources2.class.getDeclaredClasses()) {
            Class<?> rGroup = Class.forName(R.class.getName() + "$" + GROUPS.get(group.getSimpleName()));
            for (Field field : group.getDeclaredFields()) {
                // The fields are static, so null is the receiver. getField on R throws
                // NoSuchFieldException when the name is absent there, which also fails the test.
                Object expected = field.get(null);
                Object actual = rGroup.getField(field.getName()).get(null);
                String name = group.getSimpleName() + "." + field.getName();
                if (expected instanceof int[]) {
                    assertArrayEquals(name, (int[]) expected, (int[]) actual);
                } else {
                    assertEquals(name, expected, actual);
                }
            }
        }
    }
}
