package com.zentelio.dspearlfix7.config;

import java.io.StringReader;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.representer.Representer;

/** Writes the user's values into the bundled template, keeping its comments, order and layout. */
final class YamlUpdater {

    private final String text;
    private final Set<String> forced;
    private final Yaml yaml;
    private final StringBuilder out;
    /** Index in the template up to which its text is already copied to the output. */
    private int copied;

    private YamlUpdater(String text, Set<String> forced) {
        this.text = text;
        this.forced = forced;
        this.out = new StringBuilder(text.length() + 256);
        LoaderOptions loading = new LoaderOptions();
        DumperOptions dumping = new DumperOptions();
        // One line per value whatever its length, so a replacement never needs indenting.
        dumping.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
        dumping.setWidth(Integer.MAX_VALUE);
        dumping.setSplitLines(false);
        this.yaml = new Yaml(new SafeConstructor(loading), new Representer(dumping), dumping, loading);
    }

    /**
     * The template's text with each value the user's file holds in place of the template's, except
     * the forced paths (dotted), which keep the template's. Keys the template lacks are dropped;
     * keys the user's file lacks, or holds with the template's value, keep the template's text.
     */
    static String merge(String template, YamlConfiguration values, Set<String> forced) {
        YamlUpdater updater = new YamlUpdater(template, forced);
        // The node tree gives where each template value sits in the text; the two plain loads give
        // the values compared, typed the same way on both sides.
        Node root = updater.yaml.compose(new StringReader(template));
        if (root instanceof MappingNode mapping) {
            updater.walk(mapping, updater.yaml.load(template), updater.yaml.load(values.saveToString()), "");
        }
        return updater.out.append(template, updater.copied, template.length()).toString();
    }

    private void walk(MappingNode node, Object defaults, Object user, String prefix) {
        for (NodeTuple tuple : node.getValue()) {
            if (!(tuple.getKeyNode() instanceof ScalarNode key)) {
                continue;
            }
            String name = key.getValue();
            String path = prefix + name;
            Node value = tuple.getValueNode();
            // A section is never replaced whole: its keys are merged one by one, so a user's
            // section missing some keys still gets the template's for them.
            if (value instanceof MappingNode section) {
                walk(section, child(defaults, name), child(user, name), path + ".");
                continue;
            }
            if (forced.contains(path) || !(user instanceof Map<?, ?> map) || !has(map, name)) {
                continue;
            }
            Object wanted = child(user, name);
            if (!Objects.equals(wanted, child(defaults, name))) {
                replace(key, value, render(wanted));
            }
        }
    }

    /** Puts the rendered value where the template's value text stood, after the same key. */
    private void replace(ScalarNode key, Node value, String rendered) {
        int start = index(value.getStartMark().getIndex());
        int end = Math.max(start, contentEnd(value));
        // Trailing line breaks (a block scalar keeps them) stay, so the following line is intact.
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        if (value.getStartMark().getLine() != key.getEndMark().getLine()) {
            // A block list starts on the next line; the one-line value goes right after the key.
            start = index(key.getEndMark().getIndex());
            rendered = ": " + rendered;
        } else if (start == 0 || !Character.isWhitespace(text.charAt(start - 1))) {
            // An empty value ("Key:") starts right after the colon, which needs a space after it.
            rendered = " " + rendered;
        }
        out.append(text, copied, start).append(rendered);
        copied = end;
    }

    /** Where a node's own text ends: a block collection's end mark lies after the comments below
     *  it, so its last item's end is used instead. */
    private int contentEnd(Node node) {
        if (node instanceof SequenceNode list && list.getFlowStyle() == DumperOptions.FlowStyle.BLOCK
                && !list.getValue().isEmpty()) {
            return contentEnd(list.getValue().get(list.getValue().size() - 1));
        }
        if (node instanceof MappingNode map && map.getFlowStyle() == DumperOptions.FlowStyle.BLOCK
                && !map.getValue().isEmpty()) {
            return contentEnd(map.getValue().get(map.getValue().size() - 1).getValueNode());
        }
        return index(node.getEndMark().getIndex());
    }

    /** Marks count code points; the text is indexed by chars, which differ past an emoji. */
    private int index(int codePoints) {
        return text.offsetByCodePoints(0, Math.min(codePoints, text.codePointCount(0, text.length())));
    }

    /**
     * One line of YAML for a value. It is dumped as the only item of a flow list, where snakeyaml
     * never picks a block scalar and quotes line breaks as escapes, and the brackets are cut off:
     * plain text allowed inside a flow list is allowed after a block key too.
     */
    private String render(Object value) {
        String flow = yaml.dump(Collections.singletonList(value)).trim();
        return flow.substring(1, flow.length() - 1);
    }

    /** The value under a key, keys compared as text (a key "1" may load as a number). */
    private static Object child(Object map, String name) {
        if (map instanceof Map<?, ?> entries) {
            for (Map.Entry<?, ?> entry : entries.entrySet()) {
                if (name.equals(String.valueOf(entry.getKey()))) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    private static boolean has(Map<?, ?> map, String name) {
        for (Object key : map.keySet()) {
            if (name.equals(String.valueOf(key))) {
                return true;
            }
        }
        return false;
    }
}
