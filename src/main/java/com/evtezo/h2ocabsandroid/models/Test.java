/*
 * Value object with three fields, whose equals and hashCode are based on all of them.
 */
package com.evtezo.h2ocabsandroid.models;

public class Test {
    private String name;
    private Long mobileNumber;
    private String email;

    public Test(String name, Long mobileNumber, String email) {
        this.name = name;
        this.mobileNumber = mobileNumber;
        this.email = email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass() means an instance of a subclass never equals an instance of
        // this class.
        if (o == null || getClass() != o.getClass()) return false;

        Test temp = (Test) o;

        // Calls equals on this object's fields, so all three must be non-null here, or a
        // NullPointerException is thrown.
        return name.equals(temp.name) && mobileNumber.equals(temp.mobileNumber) &&
                email.equals(temp.email);
    }

    @Override
    public int hashCode() {
        // Sums the three field hashes. Equal objects have equal fields, so they always get equal
        // hashes.
        int result = name.hashCode();
        result += mobileNumber.hashCode();
        result += email.hashCode();
        return result;
    }
}
