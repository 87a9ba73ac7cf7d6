// Stand-in for Minecraft's Commands and Brigadier's command tree: literal nodes, requirements, dispatch.
package net.minecraft.commands;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public final class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    private Commands() {
    }

    public static Node literal(final String name) {
        return new Node(name);
    }

    public interface Context {
        CommandSourceStack getSource();
    }

    public interface Command {
        int run(Context context);
    }

    public static final class Node {
        private final String name;
        private final Map<String, Node> children = new HashMap<>();
        private Predicate<CommandSourceStack> requirement = source -> true;
        private Command command;

        private Node(final String name) {
            this.name = name;
        }

        public Node requires(final Predicate<CommandSourceStack> requirement) {
            this.requirement = requirement;
            return this;
        }

        public Node then(final Node child) {
            children.put(child.name, child);
            return this;
        }

        public Node executes(final Command command) {
            this.command = command;
            return this;
        }
    }

    public static final class Dispatcher {
        private final Node root = new Node("");

        public void register(final Node node) {
            root.then(node);
        }

        /** Runs space-separated words against the tree; throws when the input is unknown or incomplete. */
        public int execute(final String input, final CommandSourceStack source) {
            Node node = root;
            for (final String word : input.trim().split(" +")) {
                node = node.children.get(word);
                if (node == null || !node.requirement.test(source)) {
                    node = root;
                    break;
                }
            }
            if (node.command == null) {
                // Brigadier reports unknown or forbidden input with CommandSyntaxException, not
                // IllegalArgumentException as this stub does.
                throw new IllegalArgumentException("Unknown or incomplete command");
            }
            return node.command.run(() -> source);
        }
    }
}
