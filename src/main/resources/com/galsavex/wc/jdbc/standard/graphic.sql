-- Graphic tables of a bank of the standard DBMS (StandardGraphicDAO), run in the bank's database.
-- A layer keeps its objects in the table that its "table" setting names (layer parameter of the
-- graphic cartridge, else the cartridge's property), WC_GRAPHIC when unset; its archive versions
-- in the table of that name with _ARCH added. For another name, replace WC_GRAPHIC below.
-- DATA holds an object in the binary form of CpsBinaryFileSource; the bound, CRS and version
-- columns serve the searches.
CREATE TABLE WC_GRAPHIC (
    LAYERID INTEGER NOT NULL,
    GRAPHID INTEGER NOT NULL,
    CRSID INTEGER NOT NULL,
    MINX DOUBLE PRECISION NOT NULL,
    MINY DOUBLE PRECISION NOT NULL,
    MAXX DOUBLE PRECISION NOT NULL,
    MAXY DOUBLE PRECISION NOT NULL,
    VERSION INTEGER NOT NULL,
    NAME VARCHAR(1000),
    CHANGED TIMESTAMP NOT NULL,
    DATA BYTEA NOT NULL,
    PRIMARY KEY (LAYERID, GRAPHID)
);
CREATE INDEX WC_GRAPHIC_BOUND ON WC_GRAPHIC (LAYERID, CRSID, MINX, MAXX, MINY, MAXY);
CREATE TABLE WC_GRAPHIC_ARCH (
    LAYERID INTEGER NOT NULL,
    GRAPHID INTEGER NOT NULL,
    VERSION INTEGER NOT NULL,
    OPERATION INTEGER NOT NULL,
    CRSID INTEGER NOT NULL,
    USERNAME VARCHAR(256),
    SAVED TIMESTAMP NOT NULL,
    DATA BYTEA NOT NULL,
    PRIMARY KEY (LAYERID, GRAPHID, VERSION)
);
