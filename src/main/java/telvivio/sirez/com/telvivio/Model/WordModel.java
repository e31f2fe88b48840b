/*
 * Plain holder of a word's columns whose only logic is identity. equals and hashCode look at id
 * alone, so lists, sets and maps treat two objects with the same id as one word, whatever their
 * other fields hold. All fields are String or int, which keeps the class serializable; a field of
 * a non-serializable type would make writing a word list fail. No serialVersionUID is declared, so
 * adding, removing or retyping a field changes the computed one, and word lists saved earlier fail
 * to read back.
 */
package telvivio.sirez.com.telvivio.Model;

import java.io.Serializable;

/**
 * One word of a course, with the columns of the word table. Serializable, so lists of words
 * can travel in bundles and preferences.
 */
public class WordModel implements Serializable {

    /**
     * The only field equals and hashCode read; it is 0 until setId runs, so all words without an
     * id compare equal to each other.
     */
    private int id;
    private String name;
    private String meaning;
    private String pronunciation;
    private String usage;
    private String synonyms;
    private String antonyms;
    private String nicetoknow;
    private String linkword;
    private String relatedwords;
    private String form;
    private String association;
    private String imagefilename;
    private String flashfilename;
    private int typeid;
    private int courseid;
    /**
     * Kept as the text received; nothing here parses it into a date.
     */
    private String createdon;
    private String updatedon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getSynonyms() {
        return synonyms;
    }

    public void setSynonyms(String synonyms) {
        this.synonyms = synonyms;
    }

    public String getAntonyms() {
        return antonyms;
    }

    public void setAntonyms(String antonyms) {
        this.antonyms = antonyms;
    }

    public String getNicetoknow() {
        return nicetoknow;
    }

    public void setNicetoknow(String nicetoknow) {
        this.nicetoknow = nicetoknow;
    }

    public String getLinkword() {
        return linkword;
    }

    public void setLinkword(String linkword) {
        this.linkword = linkword;
    }

    public String getRelatedwords() {
        return relatedwords;
    }

    public void setRelatedwords(String relatedwords) {
        this.relatedwords = relatedwords;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    public String getImagefilename() {
        return imagefilename;
    }

    public void setImagefilename(String imagefilename) {
        this.imagefilename = imagefilename;
    }

    public String getFlashfilename() {
        return flashfilename;
    }

    public void setFlashfilename(String flashfilename) {
        this.flashfilename = flashfilename;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getCourseid() {
        return courseid;
    }

    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }

    public String getCreatedon() {
        return createdon;
    }

    public void setCreatedon(String createdon) {
        this.createdon = createdon;
    }

    public String getUpdatedon() {
        return updatedon;
    }

    public void setUpdatedon(String updatedon) {
        this.updatedon = updatedon;
    }

    /**
     * A word is the same word as another with its id (ReviseFragment keeps each word once with
     * contains).
     */
    @Override
    public boolean equals(Object other) {
        // Example: words with id 7 but different names are equal, so contains finds either;
        // instanceof makes null and other types unequal.
        return other instanceof WordModel && ((WordModel) other).id == id;
    }

    @Override
    public int hashCode() {
        // Returns id, so words that equals calls the same always share a hash, as HashMap and
        // HashSet require.
        return id;
    }
}
