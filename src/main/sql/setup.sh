# Starts Debian's PostgreSQL and loads schema.sql into the database of stubs/id.sys (as root).
set -e
cd "$(dirname "$0")"
pg_lsclusters -h | grep -q online || rm -f /var/run/postgresql/.s.PGSQL.*
pg_ctlcluster "$(ls /etc/postgresql | sort -n | tail -1)" main start || true
runuser -u postgres -- psql -qc "alter user postgres password 'postgres'"
runuser -u postgres -- createdb dopa || true
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -d dopa < schema.sql
