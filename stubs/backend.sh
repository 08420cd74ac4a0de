#!/usr/bin/env bash
# Local Parse backend for the app's development and tests: parse-server (stubs/parse-server)
# on PostgreSQL 15 + PostGIS 3, everything on 127.0.0.1.
#
#   stubs/backend.sh install   apt-get installs postgresql + postgis if missing; npm ci if needed
#   stubs/backend.sh start     starts PostgreSQL if down, makes role/db, starts parse-server, waits for health
#   stubs/backend.sh stop      stops the parse-server of this PARSE_PORT
#   stubs/backend.sh status    tells whether the parse-server of this PARSE_PORT answers
#
# Several backends can run side by side: each PARSE_PORT (default 1337) gets its own database
# (PARSE_DB, default acarioca on 1337 and acarioca_PORT on other ports), pid file, log and data
# directory under stubs/parse-server/. The master key is PARSE_MASTER_KEY (default localMasterKey).
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
SERVER_DIR="$HERE/parse-server"
PG_VERSION=15
PG_CLUSTER=main

export PARSE_PORT="${PARSE_PORT:-1337}"
if [ "$PARSE_PORT" = 1337 ]; then DEFAULT_DB=acarioca; else DEFAULT_DB="acarioca_$PARSE_PORT"; fi
export PARSE_DB="${PARSE_DB:-$DEFAULT_DB}"
export PARSE_DB_USER="${PARSE_DB_USER:-parse}"
export PARSE_DB_PASSWORD="${PARSE_DB_PASSWORD:-parse}"
export PARSE_DB_PORT="${PARSE_DB_PORT:-5432}"
export PARSE_DATA_DIR="${PARSE_DATA_DIR:-$SERVER_DIR/data/port-$PARSE_PORT}"
PID_FILE="$SERVER_DIR/parse-server-$PARSE_PORT.pid"
LOG_FILE="$SERVER_DIR/parse-server-$PARSE_PORT.log"
HEALTH_URL="http://127.0.0.1:$PARSE_PORT/parse/health"

log() { echo "backend.sh: $*" >&2; }
die() { log "ERROR: $*"; exit 1; }

as_postgres() {
  if [ "$(id -u)" = 0 ]; then (cd / && runuser -u postgres -- "$@"); else (cd / && sudo -u postgres "$@"); fi
}

# As the postgres superuser over the local socket (peer authentication).
psql_admin() { as_postgres psql -p "$PARSE_DB_PORT" -X -q -v ON_ERROR_STOP=1 "$@"; }

have_packages() {
  for p in postgresql postgresql-15-postgis-3; do
    dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q 'install ok installed' || return 1
  done
}

cmd_install() {
  if ! have_packages; then
    log "installing postgresql and postgresql-15-postgis-3"
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq
    apt-get install -y -qq postgresql postgresql-15-postgis-3
  fi
  command -v node >/dev/null || die "node is not installed (Node 20 is expected)"
  if [ ! -d "$SERVER_DIR/node_modules" ]; then
    log "npm ci in $SERVER_DIR"
    (cd "$SERVER_DIR" && npm ci --no-audit --no-fund)
  fi
}

server_pid() {
  # Prints the pid of this port's parse-server if it is running.
  [ -f "$PID_FILE" ] || return 1
  local pid
  pid="$(cat "$PID_FILE")"
  [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null || return 1
  tr '\0' ' ' < "/proc/$pid/cmdline" 2>/dev/null | grep -q 'index.js' || return 1
  echo "$pid"
}

healthy() { curl -fsS --max-time 2 "$HEALTH_URL" 2>/dev/null | grep -q '"ok"'; }

start_postgres() {
  if ! pg_lsclusters -h | awk -v v="$PG_VERSION" -v c="$PG_CLUSTER" '$1==v && $2==c {f=1} END {exit !f}'; then
    log "creating PostgreSQL cluster $PG_VERSION/$PG_CLUSTER"
    pg_createcluster "$PG_VERSION" "$PG_CLUSTER"
  fi
  if ! pg_lsclusters -h | awk -v v="$PG_VERSION" -v c="$PG_CLUSTER" '$1==v && $2==c && $4=="online" {f=1} END {exit !f}'; then
    log "starting PostgreSQL $PG_VERSION/$PG_CLUSTER on 127.0.0.1:$PARSE_DB_PORT"
    printf "listen_addresses = '127.0.0.1'\nport = %s\n" "$PARSE_DB_PORT" \
      >"/etc/postgresql/$PG_VERSION/$PG_CLUSTER/conf.d/local-parse-backend.conf"
    if ! pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start; then
      pg_isready -q -h 127.0.0.1 -p "$PARSE_DB_PORT" || die "PostgreSQL did not start"  # unless a parallel start won
    fi
  fi
  for _ in $(seq 1 30); do
    pg_isready -q -h 127.0.0.1 -p "$PARSE_DB_PORT" && return 0
    sleep 1
  done
  die "PostgreSQL does not answer on 127.0.0.1:$PARSE_DB_PORT"
}

ensure_database() {
  # Role, database and PostGIS; a backend starting in parallel may create them first.
  if [ -z "$(psql_admin -tAc "SELECT 1 FROM pg_roles WHERE rolname='$PARSE_DB_USER'")" ]; then
    psql_admin -c "CREATE ROLE \"$PARSE_DB_USER\" LOGIN PASSWORD '$PARSE_DB_PASSWORD'" || true
  fi
  if [ -z "$(psql_admin -tAc "SELECT 1 FROM pg_database WHERE datname='$PARSE_DB'")" ]; then
    log "creating database $PARSE_DB"
    psql_admin -c "CREATE DATABASE \"$PARSE_DB\" OWNER \"$PARSE_DB_USER\"" || true
  fi
  psql_admin -d "$PARSE_DB" -c "CREATE EXTENSION IF NOT EXISTS postgis" 2>/dev/null \
    || psql_admin -d "$PARSE_DB" -c "CREATE EXTENSION IF NOT EXISTS postgis"
}

cmd_start() {
  if pid="$(server_pid)"; then
    if healthy; then log "parse-server already running on port $PARSE_PORT (pid $pid)"; return 0; fi
    die "parse-server pid $pid on port $PARSE_PORT does not answer $HEALTH_URL; run stop first"
  fi
  if healthy || (exec 3<>"/dev/tcp/127.0.0.1/$PARSE_PORT") 2>/dev/null; then
    die "port $PARSE_PORT is already in use by another process"
  fi
  have_packages && [ -d "$SERVER_DIR/node_modules" ] || cmd_install
  start_postgres
  ensure_database
  mkdir -p "$PARSE_DATA_DIR"
  log "starting parse-server on http://127.0.0.1:$PARSE_PORT/parse (db $PARSE_DB, log $LOG_FILE)"
  (cd "$SERVER_DIR" && exec setsid node index.js >"$LOG_FILE" 2>&1 </dev/null) &
  local pid=$!
  echo "$pid" >"$PID_FILE"
  for _ in $(seq 1 60); do
    if healthy; then log "parse-server is up on port $PARSE_PORT (pid $pid)"; return 0; fi
    kill -0 "$pid" 2>/dev/null || break
    sleep 1
  done
  log "parse-server on port $PARSE_PORT did not become healthy; last lines of $LOG_FILE:"
  tail -n 40 "$LOG_FILE" >&2 || true
  kill "$pid" 2>/dev/null || true
  rm -f "$PID_FILE"
  exit 1
}

cmd_stop() {
  local pid
  if ! pid="$(server_pid)"; then
    log "no parse-server running for port $PARSE_PORT"
    rm -f "$PID_FILE"
    return 0
  fi
  kill "$pid"
  for _ in $(seq 1 20); do
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.5
  done
  kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  rm -f "$PID_FILE"
  log "stopped parse-server on port $PARSE_PORT (pid $pid)"
}

cmd_status() {
  if pid="$(server_pid)" && healthy; then
    echo "running on port $PARSE_PORT (pid $pid, db $PARSE_DB)"
  else
    echo "not running on port $PARSE_PORT"
    return 1
  fi
}

case "${1:-}" in
  install) cmd_install ;;
  start) cmd_start ;;
  stop) cmd_stop ;;
  status) cmd_status ;;
  *) echo "usage: $0 install|start|stop|status   (env: PARSE_PORT, PARSE_DB, PARSE_MASTER_KEY)" >&2; exit 2 ;;
esac
