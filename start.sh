#!/usr/bin/env bash
# Starts the stub backend and the app in its host, Robolectric (MyApplication, then MainActivity),
# prints what the main screen shows and saves target/main-screen.png.
#   BACKEND=off bash start.sh          no backend: the no-internet dialog shows
#   REDIRECT=com.example bash start.sh the backend asks the app to redirect to that package
set -u
cd "$(dirname "$0")"
run() {
  mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode="$1" \
    -Dbackend="${BACKEND:-on}" -Dredirect="${REDIRECT:-}" 2>&1 | grep -v '^Invalid ID 0x00000000\.$'
  return "${PIPESTATUS[0]}"
}
run NATIVE || { echo "Native graphics did not run on this machine: starting again without the screenshot."; run LEGACY; }
