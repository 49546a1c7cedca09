#!/usr/bin/env bash
# Stand-in for the Firebase Realtime Database, around one command: starts start.js (firebase-server) on
# localhost, port $DB_PORT if given, else 5000 if free, else a free one; waits until it answers; runs the
# command with DB_URL=http://localhost:$DB_PORT (and DB_PORT) exported; stops the server; exits with the
# command's exit code. Installs nothing: run `npm ci` in this folder first.
# Usage: bash stubs/firebase-server/with-db.sh <command...>
set -u
here="$(cd "$(dirname "$0")" && pwd)"

if [ $# -eq 0 ]; then
  echo "usage: $0 <command...>" >&2
  exit 2
fi
if [ ! -d "$here/node_modules/firebase-server" ]; then
  echo "with-db.sh: $here/node_modules is missing: run 'npm ci' in $here first" >&2
  exit 2
fi

listening() {
  (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

if [ -z "${DB_PORT:-}" ]; then
  DB_PORT=5000
  if listening "$DB_PORT"; then
    DB_PORT="$(node -e 'const s=require("net").createServer().listen(0,"127.0.0.1",()=>{console.log(s.address().port);s.close();})')"
  fi
fi

log="$(mktemp "${TMPDIR:-/tmp}/firebase-server.XXXXXX")"
node "$here/start.js" "$DB_PORT" >"$log" 2>&1 &
server=$!
trap 'kill "$server" 2>/dev/null; wait "$server" 2>/dev/null; rm -f "$log"' EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

answers() {
  exec 3<>"/dev/tcp/127.0.0.1/$DB_PORT" || return 1
  printf 'GET /.json HTTP/1.0\r\nHost: localhost\r\n\r\n' >&3
  local status
  read -r -t 2 status <&3
  exec 3<&- 3>&-
  [[ "$status" == HTTP/1.?\ 200* ]]
}

# start.js says "listening" once it holds the port, or exits when it cannot have it.
for _ in $(seq 1 150); do
  grep -q "listening" "$log" 2>/dev/null && break
  kill -0 "$server" 2>/dev/null || break
  sleep 0.2
done
if ! kill -0 "$server" 2>/dev/null || ! answers 2>/dev/null; then
  echo "with-db.sh: the database stand-in did not start on port $DB_PORT:" >&2
  cat "$log" >&2
  exit 1
fi

export DB_PORT DB_URL="http://localhost:$DB_PORT"
"$@"
exit $?
