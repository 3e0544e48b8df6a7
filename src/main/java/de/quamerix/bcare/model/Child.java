package de.quamerix.bcare.model;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * The child of the app user.
 * 
 */
public class Child extends AbstractPersistentObject {

    /** male. */
    public static final int MALE = 1;

    /** female. */
    public static final int FEMALE = 2;

    /** the birthday. */
    private Calendar birthday;

    /** male or female. */
    private boolean male;

    /** name. */
    private String name;

    /** firstname. */
    private String firstname;

    /** name of profil image. */
    private String profilImageName = "";

    /**
     * Constructor.
     */
    public Child() {
        // A default child has id -1 and empty names, while birthday stays null until setBirthday
        // is called.
        super(-1);
        this.name = "";
        this.firstname = "";
    }

    /**
     * Constructor.
     * 
     * @param name
     *            name of the child
     * @param firstname
     *            first name of the child
     * @param birthday
     *            birthday of the child
     * @param male
     *            gender of the child
     * 
     */
    public Child(String name, String firstname, Calendar birthday, boolean male) {
        this(-1, name, firstname, birthday, male);
    }

    /**
     * Constructor.
     * 
     * @param id
     *            the id from database
     * @param name
     *            name of the child
     * @param firstname
     *            first name of the child
     * @param birthday
     *            birthday of the child
     * @param male
     *            gender of the child
     */
    public Child(int id, String name, String firstname, Calendar birthday, boolean male) {
        super(id);
        // Unlike the setters, this constructor keeps null names as given; equals() uses
        // StringUtils.equals, which treats two nulls as equal.
        this.name = name;
        this.firstname = firstname;
        this.birthday = birthday;
        this.male = male;
    }

    /**
     * Get the name of the child.
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Get the first name of the child.
     * 
     * @return
     */
    public String getFirstname() {
        return firstname;
    }

    /**
     * Get the child is male/female.
     * 
     * @return
     */
    public boolean isMale() {
        return male;
    }

    /**
     * Get the birthday of the child.
     * 
     * @return
     */
    public Calendar getBirthday() {
        return birthday;
    }

    /**
     * Set the birthday of the child.
     * 
     * @param birthday
     *            birthday of the child
     */
    public void setBirthday(Calendar birthday) {
        this.birthday = birthday;
    }

    /**
     * Set a new name for the child.
     * 
     * @param name
     *            new name
     */
    public void setName(String name) {

        // Null is stored as "", so after this setter name is never null.
        if (name == null) {
            this.name = "";
        } else {
            this.name = name;
        }
    }

    /**
     * Set a new first name for the child.
     * 
     * @param firstname
     *            new first name
     */
    public void setFirstname(String firstname) {

        // Same rule as setName: null becomes "".
        if (firstname == null) {
            this.firstname = "";
        } else {
            this.firstname = firstname;
        }
    }

    /**
     * Set the gender of the child.
     * 
     * @param male
     *            true if the child is male
     */
    public void setMale(boolean male) {
        this.male = male;
    }

    /**
     * The name of the image on data storage with the saved profil image of the
     * child. Used for getting the saved image.
     */
    public void setProfilImageName(String profilImageName) {

        // Null becomes "", so the image name is never null and the field starts as "" as well.
        if (profilImageName == null) {
            this.profilImageName = "";
        } else {
            this.profilImageName = profilImageName;
        }
    }

    /**
     * Get the name of the image on data storage with the saved profil image of
     * the child. Used for getting the saved image.
     * 
     * @return
     */
    public String getProfilImageName() {
        return profilImageName;
    }

    @Override
    public boolean equals(Object child) {

        boolean result = false;

        if (child instanceof Child) {

            Child childToTest = (Child) child;

            // Every field takes part, including id and profile image name. Birthdays are compared
            // with Calendar.compareTo, which compares the time values, so two calendars for the
            // same instant match even if other settings differ.
            if (childToTest.getId() == this.getId() && StringUtils.equals(childToTest.name, this.name)
                && StringUtils.equals(childToTest.firstname, this.firstname) && childToTest.male == this.male
                && (childToTest.birthday == null ? this.birthday == null
                    : this.birthday != null && childToTest.birthday.compareTo(this.birthday) == 0)
                && StringUtils.equals(childToTest.profilImageName, this.profilImageName)) {

                result = true;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return "[Name: " + name + "; Firstname: " + firstname + "; Male: " + male + "; Birthday: " + birthday
            + "; ProfilImage: " + profilImageName + "]";
    }
}
