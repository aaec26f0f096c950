#!/usr/bin/env bash
# Starts the local backend (stubs/backend/server.js) with stubs/backend/data.json, runs the given
# command, then stops the backend. Installs the backend's node packages on first use.
set -e
here=$(cd "$(dirname "$0")" && pwd)
[ -d "$here/backend/node_modules" ] || (cd "$here/backend" && npm ci --no-audit --no-fund --loglevel=error)
node "$here/backend/server.js" "$here/backend/data.json" > "$here/backend/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; wait $server 2>/dev/null || true' EXIT
for i in $(seq 100); do
    grep -q 'backend ready' "$here/backend/server.log" && break
    kill -0 $server 2>/dev/null || { cat "$here/backend/server.log"; exit 1; }
    sleep 0.1
done
"$@"
