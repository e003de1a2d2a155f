/*
 * Jackson bean for a titled FAQ group. "title" and "faqs" bind through the annotated accessors,
 * unknown keys are ignored, and null values are left out on output.
 */
package net.zalvotix.androidresub.model.initialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled group of "faqSections". The list starts empty, so a section without "faqs" still
 * iterates.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FaqSection {

    @JsonProperty("title")
    private String title;

    /**
     * When the key is present, Jackson replaces this list through setFaqs. An explicit JSON null
     * would set it to null, so only an absent key keeps the empty default.
     */
    @JsonProperty("faqs")
    private List<Faq> faqs = new ArrayList<>();

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("faqs")
    public List<Faq> getFaqs() {
        return faqs;
    }

    @JsonProperty("faqs")
    public void setFaqs(List<Faq> faqs) {
        this.faqs = faqs;
    }
}
