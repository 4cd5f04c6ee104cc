/*
 * Holds the inputs for one build run as a serializable value object: three flags fixed at
 * construction, a GraphicObject, whether to create the main and underground parts, Trilean split
 * choices, optional main margins, per-item margin pairs, and layers of red lines and zones.
 * Callers create a layer with addRedLineLayer or addZoneLayer and then fill the returned layer
 * with addRedLine or addZone. The layer is registered before it is returned, so later additions
 * show through getRedLineLayers and getZoneLayers. Every list is owned here and handed out only as
 * an unmodifiable view, so changes go through the add methods or through setters on the stored
 * entries.
 */
package com.galsavex.wc.procedure.ogd.ui;

import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.JtsBufferUtil;
import com.galsavex.wc.util.Trilean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateAllowPlaceData implements Serializable {

  /**
   * One margin pair keyed by three ints that getPrim, getCoord1 and getCoord2 return as p, c1 and
   * c2. The keys are final, but both margins can be changed after creation through the setters.
   */
  public static class Margin implements Serializable {
    private final int p;
    private final int c1;
    private final int c2;
    private double margin;
    private double margin2;

    public Margin(int p, int c1, int c2, double margin, double margin2) {
      this.p = p;
      this.c1 = c1;
      this.c2 = c2;
      this.margin = margin;
      this.margin2 = margin2;
    }

    public int getPrim() {
      return p;
    }

    public int getCoord1() {
      return c1;
    }

    public int getCoord2() {
      return c2;
    }

    public double getMargin() {
      return margin;
    }

    public void setMargin(double margin) {
      this.margin = margin;
    }

    public double getMargin2() {
      return margin2;
    }

    public void setMargin2(double margin2) {
      this.margin2 = margin2;
    }
  }

  /**
   * Base for entries shown in a layer. The name and graphId are fixed, and only the checked flag
   * can change.
   */
  public static abstract class PlaceObject implements Serializable {
    private final String name;
    private final Object graphId;
    private boolean checked;

    protected PlaceObject(String name, Object graphId) {
      this.name = name;
      this.graphId = graphId;
      // New entries start checked, so a caller only has to clear the flag on entries it wants to
      // exclude.
      this.checked = true;
    }

    public String getName() {
      return name;
    }

    public Object getGraphId() {
      return graphId;
    }

    public boolean isChecked() {
      return checked;
    }

    public void setChecked(boolean checked) {
      this.checked = checked;
    }
  }

  /**
   * Keeps its objects in insertion order under one fdId. addObject is protected, so entries are
   * appended only through the typed add methods of the subclasses.
   */
  public static abstract class Layer<T extends PlaceObject> implements Serializable {
    private final Object fdId;
    private final List<T> objects;

    protected Layer(@NotNull Object fdId) {
      this.fdId = fdId;
      this.objects = new ArrayList<>();
    }

    public Object getFdId() {
      return fdId;
    }

    protected void addObject(T object) {
      objects.add(object);
    }

    public List<T> getObjects() {
      // The view is backed by the live list, so objects added after this call are visible to
      // whoever holds it, but the caller cannot modify it.
      return Collections.unmodifiableList(objects);
    }
  }

  public static class ZoneLayer extends Layer<ZoneLayer.Zone> {
    public ZoneLayer(@NotNull Object fdId) {
      super(fdId);
    }

    /**
     * Appends without checking for duplicates, so adding the same graphId twice gives two separate
     * zones.
     */
    public void addZone(@NotNull String name, @NotNull Object graphId, double margin, boolean fullyCover, Zone.TurningType turningType) {
      addObject(new Zone(name, graphId, margin, fullyCover, turningType));
    }

    /**
     * The margin and the turning type can be changed after creation, but fullyCover is fixed by
     * the constructor.
     */
    public static class Zone extends PlaceObject {
      private double margin;
      private final boolean fullyCover;
      private TurningType turningType;

      /**
       * Each choice maps to a JtsBufferUtil cap type and join type for buffering. For example,
       * RoundTurnFlatCap gives a Flat cap with a Round join, and FlatTurnSquareCap gives a Square
       * cap with a Mitre join.
       */
      public enum TurningType {
        FlatTurnFlatCap("прямоугольно на поворотах, концы обрезаем", false, JtsBufferUtil.CapType.Flat, JtsBufferUtil.JoinType.Mitre),
        FlatTurnSquareCap("прямоугольно на поворотах, концы продлеваем прямоугольно", false, JtsBufferUtil.CapType.Square, JtsBufferUtil.JoinType.Mitre),
        RoundTurnFlatCap("скругление на поворотах, концы обрезаем", true, JtsBufferUtil.CapType.Flat, JtsBufferUtil.JoinType.Round),
        RoundTurnRoundCap("скругление на поворотах, концы продлеваем и скругляем", true, JtsBufferUtil.CapType.Round, JtsBufferUtil.JoinType.Round)
        ;

        private final String name;
        private final JtsBufferUtil.CapType capType;
        private final JtsBufferUtil.JoinType joinType;

        TurningType(String name, boolean roundTurn, JtsBufferUtil.CapType capType, JtsBufferUtil.JoinType joinType) {
          this.name = name;
          this.capType = capType;
          this.joinType = joinType;
        }

        public JtsBufferUtil.CapType getCapType() {
          return capType;
        }

        public JtsBufferUtil.JoinType getJoinType() {
          return joinType;
        }

        /**
         * Returns the description text instead of the constant name, so anything that renders the
         * constant as a string shows that text.
         */
        @Override
        public String toString() {
          return name;
        }
      }

      public Zone(String name, Object graphId, double margin, boolean fullyCover, TurningType turningType) {
        super(name, graphId);
        this.margin = margin;
        this.fullyCover = fullyCover;
        this.turningType = turningType;
      }

      public void setMargin(double margin) {
        this.margin = margin;
      }

      public double getMargin() {
        return margin;
      }

      public boolean isFullyCover() {
        return fullyCover;
      }

      public TurningType getTurningType() {
        return turningType;
      }

      public void setTurningType(TurningType turningType) {
        this.turningType = turningType;
      }
    }
  }

  public static class RedLineLayer extends Layer<RedLineLayer.RedLine> {
    /**
     * The constructor is protected, and in the shown code instances come from addRedLineLayer,
     * which also registers them with the owning object.
     */
    protected RedLineLayer(@NotNull Object fdId) {
      super(fdId);
    }

    public void addRedLine(@NotNull String name, @NotNull Object graphId, double margin, RedLine.StayType stay) {
      addObject(new RedLine(name, graphId, margin, stay));
    }

    public static class RedLine extends PlaceObject {
      /**
       * The three choices of which parts to keep. As with TurningType, toString yields the
       * description rather than the constant name.
       */
      public enum StayType {
        All("Все части"),
        Bigger("Большую часть"),
        Smaller("Меньшую часть");

        private final String name;

        StayType(String name) {
          this.name = name;
        }

        @Override
        public String toString() {
          return name;
        }
      }
      private double margin;
      private StayType stay;

      public RedLine(String name, Object graphId, double margin, StayType stay) {
        super(name, graphId);
        this.margin = margin;
        this.stay = stay;
      }

      public double getMargin() {
        return margin;
      }

      public void setMargin(double margin) {
        this.margin = margin;
      }

      public StayType getStay() {
        return stay;
      }

      public void setStay(StayType stay) {
        this.stay = stay;
      }
    }
  }

  /**
   * These three flags come only from the constructor and have no setters.
   */
  private final boolean showAbris;
  private final boolean allowSeparateMargins;
  private final boolean hasUnderground;

  private GraphicObject go;
  private boolean createMain = true;
  private boolean createUnderground = true;
  /**
   * Both split choices start UNDEF, the third Trilean state, until a setter replaces them.
   */
  private Trilean createMainSplit = Trilean.UNDEF;
  private Trilean createUndergroundSplit = Trilean.UNDEF;

  /**
   * Both main margins are null until set, and setMainMargin accepts null, so readers of
   * getMainMargin must handle null.
   */
  private Double mainMargin;
  private Double mainMargin2;
  /**
   * Margin entries are appended through addMargin with no de-duplication, so the same p, c1 and c2
   * can appear more than once.
   */
  private final List<Margin> margins = new ArrayList<>();
  private final List<RedLineLayer> redLineLayers = new ArrayList<>();
  private final List<ZoneLayer> zoneLayers = new ArrayList<>();

  private final List<String> messages = new ArrayList<>();

  public CreateAllowPlaceData(boolean showAbris, boolean allowSeparateMargins, boolean hasUnderground) {
    this.showAbris = showAbris;
    this.allowSeparateMargins = allowSeparateMargins;
    this.hasUnderground = hasUnderground;
  }

  public boolean isShowAbris() {
    return showAbris;
  }

  public boolean isAllowSeparateMargins() {
    return allowSeparateMargins;
  }

  public boolean hasUnderground() {
    return hasUnderground;
  }

  public void setGo(GraphicObject go) {
    this.go = go;
  }

  public GraphicObject getGo() {
    return go;
  }

  public void addMessage(String message) {
    messages.add(message);
  }

  public List<String> getMessages() {
    return Collections.unmodifiableList(messages);
  }

  public boolean isCreateMain() {
    return createMain;
  }

  public void setCreateMain(boolean createMain) {
    this.createMain = createMain;
  }

  public boolean isCreateUnderground() {
    return createUnderground;
  }

  public void setCreateUnderground(boolean createUnderground) {
    this.createUnderground = createUnderground;
  }

  public Trilean getCreateMainSplit() {
    return createMainSplit;
  }

  public void setCreateMainSplit(Trilean createMainSplit) {
    this.createMainSplit = createMainSplit;
  }

  public Trilean getCreateUndergroundSplit() {
    return createUndergroundSplit;
  }

  public void setCreateUndergroundSplit(Trilean createUndergroundSplit) {
    this.createUndergroundSplit = createUndergroundSplit;
  }

  public void setMainMargin(@Nullable Double mainMargin) {
    this.mainMargin = mainMargin;
  }

  @Nullable
  public Double getMainMargin() {
    return mainMargin;
  }

  public void setMainMargin2(Double mainMargin2) {
    this.mainMargin2 = mainMargin2;
  }

  public Double getMainMargin2() {
    return mainMargin2;
  }

  /**
   * Wraps the five values in a new Margin and appends it. Its margins can later be edited through
   * the entries returned by getMargins.
   */
  public void addMargin(int p, int c1, int c2, double margin, double margin2) {
    margins.add(new Margin(p, c1, c2, margin, margin2));
  }

  public List<Margin> getMargins() {
    return Collections.unmodifiableList(margins);
  }

  /**
   * Registers the new layer before returning it, so a caller that fills it afterwards does not
   * need to add it again.
   */
  public RedLineLayer addRedLineLayer(Object fdId) {
    RedLineLayer layer = new RedLineLayer(fdId);
    redLineLayers.add(layer);
    return layer;
  }

  public List<RedLineLayer> getRedLineLayers() {
    return Collections.unmodifiableList(redLineLayers);
  }

  /**
   * Works like addRedLineLayer, and the returned zone layer is filled through addZone.
   */
  public ZoneLayer addZoneLayer(Object fdId) {
    ZoneLayer zoneLayer = new ZoneLayer(fdId);
    zoneLayers.add(zoneLayer);
    return zoneLayer;
  }

  @NotNull
  public List<ZoneLayer> getZoneLayers() {
    return Collections.unmodifiableList(zoneLayers);
  }
}
