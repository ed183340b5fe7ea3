package com.zentelio.dspearlfix7.compat;

import com.zentelio.dspearlfix7.geometry.Box;
import com.zentelio.dspearlfix7.util.Logs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.util.BoundingBox;

/**
 * How a block's collision shape is read.
 *
 * <p>The best available source is probed for once, in this order:</p>
 * <ol>
 *   <li>{@code Block.getCollisionShape()}, where the API has it: exact.</li>
 *   <li>The server's own collision-shape method, reached by reflection and accepted only if it reads a
 *       fence, an open fence gate and a fence with an east arm as they must be: exact.</li>
 *   <li>{@link Block#getBoundingBox()}: approximate, with fences, walls and gates raised to 1.5 blocks.</li>
 *   <li>{@link Material#isSolid()}: a full cube.</li>
 * </ol>
 *
 * <p>One of the last two is the fallback. If an exact source keeps failing, it is replaced by the
 * fallback for good.</p>
 */
public final class Shapes {

    /**
     * The description is what the enable log and status show for the active source.
     */
    public enum Kind {
        API("exact"),
        INTERNAL("exact (server internals)"),
        OUTLINE("approximate (block outlines)"),
        MATERIAL("approximate (full blocks)");

        private final String description;

        Kind(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }

    /**
     * Failures of the exact source before switching to the fallback for good.
     */
    private static final int FALLBACK_AFTER = 20;

    /**
     * Reads one block's collision boxes in world coordinates.
     */
    private interface Source {
        void collect(Block block, List<Box> out) throws Exception;
    }

    private final Logs logs;
    private final Source fallback;
    private final Kind fallbackKind;

    // Volatile so a switch to the fallback is seen by every reader.
    private volatile Kind kind;
    private volatile Source source;
    /**
     * Not volatile and incremented unsynchronised; the count is exact only with a single caller
     * thread.
     */
    private int failures;

    private Shapes(Logs logs, Kind kind, Source source, Kind fallbackKind, Source fallback) {
        this.logs = logs;
        this.kind = kind;
        this.source = source;
        this.fallbackKind = fallbackKind;
        this.fallback = fallback;
    }

    /**
     * Probe once at enable for the best source; block outlines, or else materials, are the fallback.
     */
    public static Shapes detect(Logs logs) {
        // The fallback is chosen first; every source, even an exact one, needs it.
        Source last = outline();
        Kind lastKind = Kind.OUTLINE;
        if (last == null) {
            last = Shapes::material;
            lastKind = Kind.MATERIAL;
        }

        Source api = api();
        if (api != null) return new Shapes(logs, Kind.API, api, lastKind, last);
        Source internal = internal();
        if (internal != null) return new Shapes(logs, Kind.INTERNAL, internal, lastKind, last);
        // With no exact source, the fallback is also the primary, so failed() never counts.
        return new Shapes(logs, lastKind, last, lastKind, last);
    }

    public Kind kind() {
        return kind;
    }

    /**
     * Boxes for the block, in world coordinates, appended to {@code out}.
     */
    public void collect(Block block, List<Box> out) {
        // Most blocks give one or two boxes, so scratch starts with room for two.
        List<Box> scratch = new ArrayList<>(2);
        try {
            source.collect(block, scratch);
            out.addAll(scratch);
        } catch (Exception | LinkageError e) {
            // LinkageError too: a method missing on this server must fall back rather than escape.
            // Scratch first, so a partial read is not joined by the fallback's answer.
            failed(e);
            // A reflective failure can strike after some boxes were added, so those are thrown
            // away.
            scratch.clear();
            try {
                fallback.collect(block, scratch);
            } catch (Exception | LinkageError ignored) {
                // The fallback failing too still yields a full cube, so the block never reads as
                // open.
                scratch.add(cube(block));
            }
            out.addAll(scratch);
        }
    }

    /**
     * Counts failures; after enough of them switches to the fallback for good and warns once.
     */
    private void failed(Throwable error) {
        // Once the fallback is the source, failures are no longer counted.
        if (source == fallback) return;
        if (++failures < FALLBACK_AFTER) return;
        logs.warn("Reading block shapes the exact way keeps failing (" + error
                + "); approximate shapes are used from now on.");
        kind = fallbackKind;
        source = fallback;
    }

    /**
     * {@code Block.getCollisionShape()}. Resolved by reflection rather than referenced, so the jar still
     * loads where the method does not exist.
     */
    private static Source api() {
        Method getShape;
        Method getBoxes;
        try {
            getShape = Block.class.getMethod("getCollisionShape");
            // Resolved from the returned type, so no compile-time reference to the shape class is
            // needed.
            getBoxes = getShape.getReturnType().getMethod("getBoundingBoxes");
        } catch (NoSuchMethodException | RuntimeException missing) {
            return null;
        }
        return (block, out) -> {
            Object shape = getShape.invoke(block);
            @SuppressWarnings("unchecked")
            Collection<BoundingBox> boxes = (Collection<BoundingBox>) getBoxes.invoke(shape);
            // API boxes are block-relative and are shifted here into world coordinates.
            double x = block.getX();
            double y = block.getY();
            double z = block.getZ();
            for (BoundingBox b : boxes) {
                out.add(new Box(x + b.getMinX(), y + b.getMinY(), z + b.getMinZ(),
                        x + b.getMaxX(), y + b.getMaxY(), z + b.getMaxZ()));
            }
        };
    }

    /**
     * Find the server's own collision-shape method by reading known shapes through every candidate and
     * keeping the one that gets them right.
     *
     * @return null if no candidate reads them correctly
     */
    private static Source internal() {
        Method state;
        Method position;
        Method craftWorld;
        Method nms;
        try {
            // The probe needs a loaded world to read shapes in; with none, the internal source is
            // skipped.
            if (Bukkit.getWorlds().isEmpty()) return null;
            String craft = Bukkit.getServer().getClass().getPackage().getName();
            Class<?> craftBlock = Class.forName(craft + ".block.CraftBlock");
            state = craftBlock.getMethod("getNMS");
            position = craftBlock.getMethod("getPosition");
            craftWorld = craftBlock.getMethod("getCraftWorld");
            nms = craftWorld.getReturnType().getMethod("getHandle");

            Method getState = Class.forName(craft + ".block.data.CraftBlockData").getMethod("getState");

            // Any real block position works; the test shapes come from block data, not from the
            // block there.
            Block anchor = Bukkit.getWorlds().get(0).getSpawnLocation().getBlock();
            Object world = nms.invoke(craftWorld.invoke(anchor));
            Object pos = position.invoke(anchor);

            // Known shapes: a lone fence (one box), an open gate (no collision) and a fence with an east
            // arm (reaching to the block's east edge).
            Object fence = getState.invoke(Bukkit.createBlockData(Material.OAK_FENCE));
            Object openGate = getState.invoke(Bukkit.createBlockData("minecraft:oak_fence_gate[open=true]"));
            Object eastFence = getState.invoke(Bukkit.createBlockData("minecraft:oak_fence[east=true]"));

            for (Method m : state.getReturnType().getMethods()) {
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 2) continue;
                // The shape method takes a world and a position; parameter types are matched
                // against live objects.
                if (!params[0].isInstance(world) || !params[1].isInstance(pos)) continue;

                Method getter = listMethod(m.getReturnType());
                if (getter == null) continue;
                try {
                    @SuppressWarnings("unchecked")
                    List<Object> fenceBoxes = (List<Object>) getter.invoke(m.invoke(fence, world, pos));
                    @SuppressWarnings("unchecked")
                    List<Object> gateBoxes = (List<Object>) getter.invoke(m.invoke(openGate, world, pos));

                    // An open gate must have no collision, which rules out outline-shape methods
                    // of the same signature.
                    if (fenceBoxes.size() != 1 || !gateBoxes.isEmpty()) continue;
                    Field[] edges = bounds(fenceBoxes.get(0));
                    if (edges == null) continue;

                    // Starts each min at the largest double and each max at the smallest, so the
                    // first box sets them.
                    double[] reach = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE,
                            -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
                    for (Object box : (List<Object>) getter.invoke(m.invoke(eastFence, world, pos))) {
                        for (int i = 0; i < 3; i++) reach[i] = Math.min(reach[i], edges[i].getDouble(box));
                        for (int i = 3; i < 6; i++) reach[i] = Math.max(reach[i], edges[i].getDouble(box));
                    }
                    // The east arm must reach x = 1.0, so a lone fence post alone does not pass.
                    if (!matches(reach, 0.375, 0.0, 0.375, 1.0, 1.5, 0.625)) continue;

                    return new Internal(state, position, craftWorld, nms, m, getter, edges);
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                    // Not this one; try the next candidate.
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError unavailable) {
            return null;
        }
        return null;
    }

    /**
     * The first argumentless method of this class returning a list, matched by return type since the
     * name is not stable.
     */
    private static Method listMethod(Class<?> shape) {
        for (Method method : shape.getMethods()) {
            if (method.getParameterCount() != 0) continue;
            // The first list-returning getter in the order reflection reports is used; the probe
            // above rejects a wrong pick.
            if (List.class.isAssignableFrom(method.getReturnType())) return method;
        }
        return null;
    }

    /**
     * The six bounds fields of one box, in min x,y,z / max x,y,z order: by name where present, otherwise
     * the first six public instance double fields. Null unless they read as the lone fence's box.
     */
    private static Field[] bounds(Object fenceBox) throws IllegalAccessException {
        Class<?> aabb = fenceBox.getClass();
        Field[] corner = new Field[6];
        String[] names = {"minX", "minY", "minZ", "maxX", "maxY", "maxZ"};
        try {
            // Any one missing name drops to the positional search for all six.
            for (int i = 0; i < 6; i++) corner[i] = aabb.getField(names[i]);
        } catch (NoSuchFieldException renamed) {
            int count = 0;
            for (Field f : aabb.getFields()) {
                if (f.getType() != double.class || Modifier.isStatic(f.getModifiers())) continue;
                // Only the first six instance double fields are kept, in the order reflection
                // reports them.
                if (count >= 6) break;
                corner[count++] = f;
            }
            if (count != 6) return null;
        }

        double[] read = new double[6];
        for (int i = 0; i < 6; i++) read[i] = corner[i].getDouble(fenceBox);
        // Fence post: 0.375 to 0.625 on x and z, 0 to 1.5 high; a wrong field order fails this
        // check.
        return matches(read, 0.375, 0.0, 0.375, 0.625, 1.5, 0.625) ? corner : null;
    }

    private static boolean matches(double[] got, double... want) {
        for (int i = 0; i < want.length; i++) {
            // Tolerance 1e-6 absorbs floating-point noise in the shape data.
            if (Math.abs(got[i] - want[i]) > 1.0e-6) return false;
        }
        return true;
    }

    /**
     * Reads shapes through the server internals found by {@link #internal()}.
     */
    private static final class Internal implements Source {

        private final Method state;
        private final Method position;
        private final Method craftWorld;
        private final Method nms;
        private final Method getShape;
        private final Method getBoxes;
        private final Field[] corner;

        Internal(Method state, Method position, Method craftWorld, Method nms,
                 Method getShape, Method getBoxes, Field[] corner) {
            this.state = state;
            this.position = position;
            this.craftWorld = craftWorld;
            this.nms = nms;
            this.getShape = getShape;
            this.getBoxes = getBoxes;
            this.corner = corner;
        }

        @Override
        public void collect(Block block, List<Box> out) throws Exception {
            // Each call resolves the world again, so blocks from any world read correctly.
            Object world = nms.invoke(craftWorld.invoke(block));
            Object shape = getShape.invoke(state.invoke(block), world, position.invoke(block));
            List<?> boxes = (List<?>) getBoxes.invoke(shape);

            double x = block.getX();
            double y = block.getY();
            double z = block.getZ();
            Field[] c = corner;
            for (Object box : boxes) {
                // Box fields are block-relative like the API's, so the block's coordinates are
                // added.
                out.add(new Box(x + c[0].getDouble(box), y + c[1].getDouble(box), z + c[2].getDouble(box),
                        x + c[3].getDouble(box), y + c[4].getDouble(box), z + c[5].getDouble(box)));
            }
        }
    }

    /**
     * {@link Block#getBoundingBox()}, with any fence, wall or gate raised to at least 1.5 blocks.
     */
    private static Source outline() {
        try {
            // Both methods must exist, or the outline source is unavailable and materials are the
            // fallback.
            Block.class.getMethod("isPassable");
            Block.class.getMethod("getBoundingBox");
        } catch (NoSuchMethodException missing) {
            return null;
        }
        return (block, out) -> {
            // Passable blocks contribute nothing, whatever their outline.
            if (block.isPassable()) return;
            BoundingBox b = block.getBoundingBox();

            // A non-passable block with an empty outline counts as a full cube rather than as open.
            if (b.getVolume() <= 0.0) {
                out.add(cube(block));
                return;
            }

            double maxY = b.getMaxY();
            // 1.5 above the block's base: a fence at y = 64 reaches 65.5, matching its real
            // collision height.
            if (tall(block.getType())) maxY = Math.max(maxY, block.getY() + 1.5);
            out.add(new Box(b.getMinX(), b.getMinY(), b.getMinZ(), b.getMaxX(), maxY, b.getMaxZ()));
        };
    }

    private static void material(Block block, List<Box> out) {
        Material m = block.getType();
        if (m.isSolid()) out.add(cube(block));
    }

    private static boolean tall(Material m) {
        String name = m.name();
        // Names by suffix, so variants added later are covered without a list.
        return name.endsWith("_FENCE") || name.endsWith("_WALL") || name.endsWith("_FENCE_GATE");
    }

    private static Box cube(Block block) {
        return new Box(block.getX(), block.getY(), block.getZ(),
                block.getX() + 1, block.getY() + 1, block.getZ() + 1);
    }
}
