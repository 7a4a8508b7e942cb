#!/usr/bin/env bash
# The start command: builds, starts the stand-in servers and opens the app in Robolectric (see README).
# Usage: tools/start.sh "STEP;STEP;..." [-Dstart.activity=CLASS] [-Dstart.action=ACTION] [-Dstart.uri=URI]
cd "$(dirname "$0")/.."
steps="${1:-}"; shift || true
exec mvn -q -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false "-Dstart.steps=$steps" "$@"
