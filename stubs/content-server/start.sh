#!/usr/bin/env bash
# A stand-in for the app's content server (its address is nowhere in the tree): serves www/
# (config.json, feed_en.json, feed_es.json, placeholder images, a 2-second MP4) on 127.0.0.1.
cd "$(dirname "$0")/www" && exec python3 -m http.server "${1:-8000}" --bind 127.0.0.1
