#!/usr/bin/env bash
# Runs the given command with DEFAULT_DB_URL pointing at a throwaway PostgreSQL cluster that holds
# src/main/resources/schema.sql, unless DEFAULT_DB_URL is already set.
set -eu
[ -n "${DEFAULT_DB_URL:-}" ] && exec "$@"
cd "$(dirname "$0")"
bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1)
if [ -z "$bin" ]; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
	bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
fi
port=${PGPORT:-55432} dir=$PWD/target/pgdata as=()
[ "$(id -u)" = 0 ] && as=(runuser -u postgres --)
[ -f "$dir/PG_VERSION" ] && "${as[@]}" "$bin/pg_ctl" -D "$dir" stop -m fast >/dev/null 2>&1 || true
rm -rf "$dir" && mkdir -p "$dir"
if [ -n "${as[*]}" ]; then
	# the server refuses root: it runs as postgres, in a folder of its own when it can't reach target/
	"${as[@]}" test -x "$dir" || dir=$(mktemp -d)
	chown postgres "$dir"
fi
"${as[@]}" "$bin/initdb" -D "$dir" -U postgres -A trust >/dev/null
printf "port = %s\nlisten_addresses = 'localhost'\nunix_socket_directories = ''\n" "$port" >> "$dir/postgresql.conf"
"${as[@]}" "$bin/pg_ctl" -D "$dir" -l "$dir/server.log" -w start >/dev/null
trap '"${as[@]}" "$bin/pg_ctl" -D "$dir" stop -m fast >/dev/null' EXIT
"$bin/psql" -q -h localhost -p "$port" -U postgres -v ON_ERROR_STOP=1 -f src/main/resources/schema.sql
export DEFAULT_DB_URL="jdbc:postgresql://localhost:$port/postgres?user=postgres"
"$@"
