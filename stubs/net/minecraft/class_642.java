/* Stand-in for a server entry (class_642): name, address and kind. */
package net.minecraft;

public class class_642 {
    public enum class_8678 { field_45611, field_45612, field_45613 }

    public String field_3752;
    public String field_3761;
    public final class_8678 type;

    public class_642(String name, String address, class_8678 type) {
        field_3752 = name;
        field_3761 = address;
        this.type = type;
    }
}
