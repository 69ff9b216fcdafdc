/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity;

import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.util.List;

/**
 * The host's converter for one contribution type: {@code choice(2)} is evaluated as {@code 2} and shown as the second
 * choice's label, {@code choices({1,3})} as {@code {1,3}}, math types as their contents in a math box, text as itself.
 */
public class ContributionConverter implements IActivityTypeConverter {

    private static final String[] TYPES = {"promptequation", "promptexpression", "choices", "choice", "equation",
        "expression", "point", "chemistry", "steps", "text"};
    private static final String MATH_BOX = "\\0el {";

    private final String type;

    public ContributionConverter(String type) {
        this.type = type;
    }

    /** @return the type a value is written in, e.g. {@code choice} for {@code choice(2)}; null if none */
    public static String typeOf(String value) {
        for (String t : TYPES) {
            if (value != null && value.startsWith(t + "(") && value.endsWith(")")) {
                return t;
            }
        }
        return null;
    }

    /** @return true for a value that holds no answer, such as {@code choice()}, {@code text("")} or {@code choices({})} */
    public static boolean isNull(String value) {
        String type = typeOf(value);
        if (type == null) {
            return value == null || value.trim().isEmpty() || "null".equals(value);
        }
        String contents = contents(value, type).trim();
        return contents.isEmpty() || contents.equals("{}") || contents.equals("\"\"") || contents.equals("_,_");
    }

    private static String contents(String value, String type) {
        return value.substring(type.length() + 1, value.length() - 1);
    }

    private String checkedContents(String value) throws InvalidContributionException {
        if (!canParse(value)) {
            throw new InvalidContributionException("not a " + type + " contribution: " + value);
        }
        return contents(value, type);
    }

    @Override
    public boolean canParse(String value) {
        return type.equals(typeOf(value));
    }

    @Override
    public String contributionToEvaluableText(IActivityModel model, String value) throws InvalidContributionException {
        String contents = checkedContents(value);
        if (isNull(value)) {
            return null;
        }
        if (type.equals("point")) {
            return "(" + contents + ")";
        }
        return contents;
    }

    @Override
    public String contributionToNspireRichText(IActivityModel model, String value) throws InvalidContributionException {
        String contents = checkedContents(value);
        if (isNull(value)) {
            return null;
        }
        if (type.equals("choice")) {
            return choiceLabel(model, contents.trim());
        }
        if (type.equals("choices")) {
            StringBuilder labels = new StringBuilder();
            for (String number : contents.replaceAll("[{}\\s]", "").split(",")) {
                labels.append(labels.length() == 0 ? "" : ", ").append(choiceLabel(model, number));
            }
            return labels.toString();
        }
        if (type.equals("text") || type.equals("chemistry")) {
            return contents.startsWith("\"") && contents.endsWith("\"") && contents.length() > 1
                    ? contents.substring(1, contents.length() - 1) : contents;
        }
        if (type.equals("point")) {
            return MATH_BOX + "(" + contents + ")}";
        }
        if (type.equals("steps")) {
            return MATH_BOX + contents.substring(1, contents.length() - 1) + "}";
        }
        return MATH_BOX + contents + "}";
    }

    private static String choiceLabel(IActivityModel model, String number) throws InvalidContributionException {
        List<String> choices = model.getChoices();
        try {
            return choices.get(Integer.parseInt(number) - 1);
        } catch (RuntimeException e) {
            throw new InvalidContributionException("no choice " + number);
        }
    }
}
