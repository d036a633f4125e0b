#!/bin/bash
# Database: loads the metadata tables (src/main/resources/sql/dctables.sql) into the database that
# $PACS_HOME/etc/setenv.prp names, adds the customer fields of $CONF/dc*.conf and the log tables' copies once
# (SqlUserFieldsAndCopiedTables), has the code make every table and view from them (cases.SqlTables,
# cases.SqlTables -l, cases.SqlViews), then adds the first administrator (admin.sql). Safe to run again.
set -euo pipefail
PACS_HOME=${PACS_HOME:-/home/medsrv}
REPO=${REPO:-$(cd "$(dirname "$0")/.." && pwd)}
SQL=$REPO/src/main/resources/sql
RUN=$PACS_HOME/component/bin/run

env_of() { sed -n "s/^$1=//p" "$PACS_HOME/etc/setenv.prp" | tail -1; }
DBNAME=$(env_of DBNAME)
MYSQL=(mysql -h "$(env_of MYSQL_HOST)" -P "$(env_of MYSQL_TCP_PORT)" -u "$(env_of USER)")

"${MYSQL[@]}" -e "CREATE DATABASE IF NOT EXISTS \`$DBNAME\`"
"${MYSQL[@]}" "$DBNAME" < "$SQL/dctables.sql"
# MariaDB has no ANY_VALUE, which the given SQL of the registration uses (IMTypeATNM, QuickViewImages): one
# that returns its argument
"${MYSQL[@]}" "$DBNAME" -e "CREATE FUNCTION IF NOT EXISTS ANY_VALUE(v VARCHAR(1024)) RETURNS VARCHAR(1024) DETERMINISTIC RETURN v"
# a one-time step: its rows are there once LogView has its columns
if [ "$("${MYSQL[@]}" -N "$DBNAME" -e "SELECT COUNT(*) FROM Dctables WHERE TABLENAME='LogView'")" = 0 ]; then
  "$RUN" mellevex.sqltables.SqlUserFieldsAndCopiedTables
fi

# every table of TableEnum, the local ones (the task queue), and the tables of the other keys the code reads
"$RUN" cases.SqlTables
"$RUN" cases.SqlTables -l
"$RUN" cases.SqlTables $(for k in ACTIONREHEATTBL ARCHIVETBL DEVSERVTBL SCHEDULERORDERTBL SCHEDULERPROCEDURETBL; do env_of $k; done)
"$RUN" cases.SqlViews

"${MYSQL[@]}" "$DBNAME" < "$SQL/admin.sql"
echo "db.sh: database $DBNAME ready"
