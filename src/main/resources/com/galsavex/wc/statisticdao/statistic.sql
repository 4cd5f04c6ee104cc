-- Journal of a bank's data changes, read and written by com.galsavex.wc.statisticdao.StatisticDb.
-- The bank's metamodel names this table as its table of logical type Statistic; any name will do.
-- CHANGE is one of CREATE_RECORD, UPDATE_RECORD, DELETE_RECORD, CREATE_OBJECT, UPDATE_OBJECT, DELETE_OBJECT.
CREATE TABLE GEE_STATISTIC (
    CHANGE     VARCHAR(20)  NOT NULL,
    TABLENAME  VARCHAR(255) NOT NULL,
    RECORDID   VARCHAR(255),
    PROCESSID  VARCHAR(64),
    USERNAME   VARCHAR(255),
    SESSIONID  VARCHAR(32),
    CHANGETIME TIMESTAMP    NOT NULL
);
